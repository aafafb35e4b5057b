package com.jalsavex.tools.logback;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.FileAppender;
import ch.qos.logback.core.filter.Filter;
import ch.qos.logback.core.spi.FilterReply;

import java.io.File;

import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

/**
 * The protocol of one jobnet instance and order on a named logger. What the creating thread logs
 * on that logger afterwards lands in the instance's protocol file
 * <protocol dir>/<logger name>_<uuid>.log, each line with the order id; the protocol dir is the
 * system property jobnet.protocol.dir, "logs" by default. Many orders log at once, each from its
 * own thread: the thread's MDC tells their lines apart.
 */
public class MultiThreadProtocol {

	public static final String PROTOCOL_DIR_PROPERTY = "jobnet.protocol.dir";
	private static final String MDC_UUID = "jobnetUuid";
	private static final String MDC_ORDER_ID = "jobnetOrderId";
	/**
	 * Taken once, while the class is initialized: a thread that asks SLF4J while another thread
	 * initializes it gets a stand-in logger instead of logback's.
	 */
	private static final LoggerContext CONTEXT = (LoggerContext) LoggerFactory.getILoggerFactory();

	public MultiThreadProtocol(final String uuid, final String orderId, final String loggerName) {
		// MDC is per thread, so only lines this thread logs from now on carry the uuid and order
		// id.
		MDC.put(MDC_UUID, uuid);
		MDC.put(MDC_ORDER_ID, orderId);
		// E.g. logger "jobnet" and uuid "u1" with no property set give logs/jobnet_u1.log.
		final File protocolFile = new File(System.getProperty(PROTOCOL_DIR_PROPERTY, "logs"), loggerName + "_" + uuid + ".log");
		final Logger logger = CONTEXT.getLogger(loggerName);
		final String appenderName = "protocol_" + uuid;
		// The context hands out one logger object per name, so threads protocolling on the same
		// logger share this lock, and only one of them adds the appender.
		synchronized (logger) {
			// One appender per instance and logger. Later orders of the same instance reuse it,
			// and their lines differ by order id.
			if (logger.getAppender(appenderName) == null) {
				final PatternLayoutEncoder encoder = new PatternLayoutEncoder();
				encoder.setContext(CONTEXT);
				encoder.setPattern("%d{yyyy-MM-dd HH:mm:ss.SSS} %-5level [%X{" + MDC_ORDER_ID + "}] %msg%n");
				// Started before the appender, which needs a started encoder.
				encoder.start();
				final FileAppender<ILoggingEvent> appender = new FileAppender<ILoggingEvent>();
				appender.setContext(CONTEXT);
				appender.setName(appenderName);
				appender.setFile(protocolFile.getPath());
				appender.setEncoder(encoder);
				// only the lines of the threads that protocol this instance
				appender.addFilter(new Filter<ILoggingEvent>() {
					@Override
					public FilterReply decide(final ILoggingEvent event) {
						// Lines without this uuid in their MDC are dropped. NEUTRAL leaves the
						// decision to the logger's level and other filters.
						return uuid.equals(event.getMDCPropertyMap().get(MDC_UUID)) ? FilterReply.NEUTRAL : FilterReply.DENY;
					}
				});
				appender.start();
				// Added only once started, so no event reaches an appender that is not started.
				// The logger's other appenders and additivity are untouched.
				logger.addAppender(appender);
			}
		}
	}
}
