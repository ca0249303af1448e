/*
 * Work unit that ThreadTaskUtil runs on a pool thread, given the caller's params.
 */
package cn.nornerio.core.task;

import cn.nornerio.common.annotation.KeepPublic;

import java.util.Map;

@KeepPublic
public interface ThreadTaskListener {

	public void onTaskRun(Map params) throws Exception;

}
