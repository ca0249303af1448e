/*
 * Issues tokens per HTTP session. Each call makes a random token and records its issue time in a
 * session attribute named by the token prefix plus the token. The set of live tokens is kept under
 * the session key flytoken_key. On the next call, any token whose time is missing or older than
 * WebUtils.TOKEN_TIME_EXPIRE_MILLIS is dropped from both the set and its attribute. The new token
 * is then added and sent back through render.
 */
package cn.nornerio.core.controller;

import cn.nornerio.core.annotation.WebController;
import cn.nornerio.core.web.ResponseData;
import cn.nornerio.core.web.WebUtils;

import java.security.SecureRandom;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@WebController
public class CommonController extends BaseController {
	private Logger logger = LogManager.getLogger();
	private static final SecureRandom TOKEN_RANDOM = new SecureRandom();

	/**
	 * Turns 16 random bytes into 32 lowercase hex characters. The & 0xff maps each byte into
	 * 0..255, so a byte of -1 prints as ff and every byte gives exactly two digits.
	 */
	private static String generateToken() {
		byte[] bytes = new byte[16];
		TOKEN_RANDOM.nextBytes(bytes);
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	// 获取会话token接口
	public void getT() {
		HttpServletRequest req = WebUtils.getRequest();
		HttpSession sess = req.getSession();
		String newToken = generateToken();
		// 存储最新的token
		String tokenSetKey = "flytoken_key";
		Set<String> activeSet = (Set<String>) sess.getAttribute(tokenSetKey);
		if (activeSet == null) {
			// newKeySet gives a concurrent set, so iterating it below does not throw
			// ConcurrentModificationException if another request of the same session adds a token
			// at the same time.
			activeSet = ConcurrentHashMap.newKeySet();
		}
		long cur = System.currentTimeMillis();

		// 清理旧的token,超过2分钟的
		Set<String> expireSet = new HashSet<String>();
		for (String oldToken : activeSet) {
			Long issuedAt = (Long) sess.getAttribute(WebUtils.ReservedParams.TOKEN_PARAM_PREFIX + oldToken);
			// A token survives only if its time is present and strictly younger than the limit. If
			// it was issued at 1000 and now is 1000 plus the limit, the difference equals the
			// limit and the token expires.
			if (issuedAt != null && cur - issuedAt < WebUtils.TOKEN_TIME_EXPIRE_MILLIS) {
				continue;
			}
			// Expired tokens are gathered here and removed from the set after the loop, not while
			// it is being iterated.
			expireSet.add(oldToken);
			sess.removeAttribute(WebUtils.ReservedParams.TOKEN_PARAM_PREFIX + oldToken);
		}
		logger.debug(
				new StringBuilder("expireTokenSet->").append(expireSet.size()).append(":").append(expireSet).toString());

		if (!expireSet.isEmpty()) {
			activeSet.removeAll(expireSet);
		}
		activeSet.add(newToken);
		logger.debug(new StringBuilder("flytoken_key->").append(activeSet.size()).append(":").append(activeSet)
				.toString());

		// The set is written back on every call, so a set created above reaches the session on the
		// first request.
		sess.setAttribute(tokenSetKey, activeSet);
		sess.setAttribute(WebUtils.ReservedParams.TOKEN_PARAM_PREFIX + newToken, cur);
		super.render(new ResponseData(newToken));
	}
}
