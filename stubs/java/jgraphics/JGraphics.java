/*
 * Replacement for the chart library the program imports: only the members the program calls.
 * The drawing itself is handed on to JFreeChart.
 */
package jgraphics;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.Random;
import java.util.Set;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.Axis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.XYPlot;

/**
 * Colours and the common look of the charts: black background, text and legend in the text
 * colour.
 */
public final class JGraphics {

	private static final Random RANDOM = new Random();

	private JGraphics() {
	}

	public static Color createRandomColor() {
		return new Color(RANDOM.nextInt(256), RANDOM.nextInt(256), RANDOM.nextInt(256));
	}

	/**
	 * Series keys must be unique, while names may repeat (two pets of the same kind): a repeated
	 * name gets its position appended.
	 */
	static String uniqueKey(Set<String> used, String name, int index) {
		String key = used.contains(name) ? name + " (" + (index + 1) + ")" : name;
		used.add(key);
		return key;
	}

	static BufferedImage render(JFreeChart chart, Color textColor, int width, int height) {
		chart.setBackgroundPaint(Color.BLACK);
		if (chart.getLegend() != null) {
			chart.getLegend().setBackgroundPaint(Color.BLACK);
			chart.getLegend().setItemPaint(textColor);
		}
		Plot plot = chart.getPlot();
		plot.setBackgroundPaint(Color.BLACK);
		if (plot instanceof XYPlot) {
			style(((XYPlot) plot).getDomainAxis(), textColor);
			style(((XYPlot) plot).getRangeAxis(), textColor);
		} else if (plot instanceof CategoryPlot) {
			style(((CategoryPlot) plot).getDomainAxis(), textColor);
			style(((CategoryPlot) plot).getRangeAxis(), textColor);
		}
		return chart.createBufferedImage(Math.max(width, 1), Math.max(height, 1));
	}

	private static void style(Axis axis, Color textColor) {
		axis.setLabelPaint(textColor);
		axis.setTickLabelPaint(textColor);
		axis.setAxisLinePaint(textColor);
		axis.setTickMarkPaint(textColor);
	}
}
