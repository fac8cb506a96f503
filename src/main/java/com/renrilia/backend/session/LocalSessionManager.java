/*
 * Holds sessions in a concurrent map keyed by id and prunes them on a single-thread schedule. The
 * constructor starts a cleanup every 300 seconds, and configure replaces that schedule using
 * "cleanup.interval". Each cleanup removes the sessions whose isExpired is true at that moment.
 */
package com.renrilia.backend.session;

import com.renrilia.settings.Properties;
import com.renrilia.settings.PropertiesConstants;
import com.renrilia.util.Routine;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 使用本地内存存放客户端上下文会话状态信息。
 *
 */
public class LocalSessionManager extends SessionManager.Abstract {

	private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

	private int interval = 300;

	protected final Map<String, Session> sessions = new ConcurrentHashMap<>();


	private ScheduledFuture<?> task;

	public LocalSessionManager() {
		// 创建一个定时任务。每5分钟执行一次清理。
		task = scheduler.scheduleAtFixedRate(this::cleanUp, interval, interval, TimeUnit.SECONDS);
	}

	@Override
	public void configure(Properties props){
		super.configure(props);
		// The interval is in seconds, and zero or less makes scheduleAtFixedRate throw
		// IllegalArgumentException. cancel(false) lets a cleanup already running finish, and the
		// new schedule first runs a full interval later.
		interval = PropertiesConstants.getInt(props, "cleanup.interval", interval);
		// the task runs again at the configured interval
		task.cancel(false);
		task = scheduler.scheduleAtFixedRate(this::cleanUp, interval, interval, TimeUnit.SECONDS);
	}

	private void cleanUp() {
		Routine.run("SessionManagerAutoClean", ()->{
			long currentTime = System.currentTimeMillis();
			sessions.entrySet().removeIf(entry -> entry.getValue().isExpired(currentTime));
		});

	}

	@Override
	public Session getSession(String sessionId, boolean create){
		// When create is false and no entry exists, the mapping yields null, so nothing is stored
		// and null is returned. An existing session is returned whatever create says.
		return sessions.computeIfAbsent(sessionId, id->{
			return create? new LocalSession(sessionId, this):null;
		});

	}

	@Override
	public void delSession(String sessionId){
		// 手动清理某个会话
		sessions.remove(sessionId);
	}

}
