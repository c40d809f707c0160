// Stand-in for the platform's LogFactory: hands on to SLF4J.
package kd.bos.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogFactory {

	public static Log getLog(Class<?> type) {
		Logger logger = LoggerFactory.getLogger(type);
		return logger::info;
	}
}
