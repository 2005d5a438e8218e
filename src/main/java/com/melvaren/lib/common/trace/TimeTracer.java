package com.melvaren.lib.common.trace;

import com.melvaren.lib.common.log.PerfTracer;

/**
 * 耗时跟踪，即 {@link PerfTracer}
 */
public class TimeTracer extends PerfTracer {
}
