// Stand-in for AChartEngine (org.achartengine, the wangjia55 fork with renderer.support), not served by Maven Central: a plain renderer stand-in that keeps what it is handed.
package org.achartengine.renderer.support;

/** The fork's extra per-series settings; the app only adds default ones. */
public class SupportSeriesRender {
}
