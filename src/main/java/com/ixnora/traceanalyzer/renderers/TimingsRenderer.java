/*
 * Formats numeric timing values, read as microseconds, in the unit picked by a class-wide setting
 * and right-aligns them; values that are not numbers pass unchanged to StatsCellRenderer.
 */
package com.ixnora.traceanalyzer.renderers;

import com.ixnora.traceanalyzer.frontend.TraceMainFrame;

import java.text.NumberFormat;

import javax.swing.SwingConstants;

public class TimingsRenderer extends StatsCellRenderer
{
	/**
	 * Static, so calling setTimings on any instance changes the unit for every TimingsRenderer.
	 */
	static TraceMainFrame.Timings timings = TraceMainFrame.Timings.MICROSECONDS;

	public TimingsRenderer()
	{
		super();
		this.setHorizontalAlignment(SwingConstants.RIGHT);
	}

	public void setValue(Object value) {
		if(value != null && value instanceof Number) {
			NumberFormat nf = null;
			Number v = (Number) value;
			switch (timings) {
				case MICROSECONDS:
					nf = NumberFormat.getIntegerInstance();
					break;
				case CENTISECONDS:
					// For example, 1234567 microseconds becomes 123.4567, which shows as 123.5
					// with one fraction digit.
					v = v.doubleValue() / 10000;
					nf = NumberFormat.getNumberInstance();
					nf.setMaximumFractionDigits(1);
					break;
				case MILISECONDS:
					v = v.doubleValue() / 1000;
					nf = NumberFormat.getNumberInstance();
					nf.setMaximumFractionDigits(0);
					break;
				case SECONDS:
					v = v.doubleValue() / 1000000;
					nf = NumberFormat.getNumberInstance();
					nf.setMaximumFractionDigits(3);
					break;
				default:
					nf = NumberFormat.getIntegerInstance();
			}
			value = nf.format(v);
		}
		super.setValue(value);
	}

	public TraceMainFrame.Timings getTimings()
	{
		return timings;
	}

	public void setTimings(TraceMainFrame.Timings timings)
	{
		TimingsRenderer.timings = timings;
	}
}
