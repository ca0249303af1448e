/*
 * Holds string constants for the states of a login account, plus an initial value kept alongside
 * them.
 */
package cn.nornerio.core.constant;

import cn.nornerio.common.annotation.KeepPublic;

@KeepPublic
public class BaseLoginStatus {
	
	public static final String RESET = "reset";
	
	public static final String VALID = "valid";
	
	public static final String LOCK = "lock";
	
	public static final String DISABLE = "disable";
	
	public static final String INITIAL = "123456";
}
