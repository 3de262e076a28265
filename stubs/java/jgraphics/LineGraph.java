/*
 * Replacement for the chart library the program imports: only the members the program calls.
 * The drawing itself is handed on to JFreeChart.
 */
package jgraphics;

import java.awt.Color;
import java.awt.Image;
import java.util.HashSet;
import java.util.Set;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * One line per name over the seconds of its values; a value that is not finite leaves a gap.
 */
public final class LineGraph {

	private LineGraph() {
	}

	public static Image createLineGraph(String[] names, Color[] colors, float[][] values, float max, float min, int width, int height, Color textColor) {
		XYSeriesCollection dataset = new XYSeriesCollection();
		Set<String> used = new HashSet<>();
		for (int i = 0; i < names.length; i++) {
			XYSeries series = new XYSeries(JGraphics.uniqueKey(used, names[i], i), false, true);
			for (int second = 0; second < values[i].length; second++)
				series.add(second, Float.isFinite(values[i][second]) ? values[i][second] : null);
			dataset.addSeries(series);
		}
		JFreeChart chart = ChartFactory.createXYLineChart(null, "Seconds", null, dataset, PlotOrientation.VERTICAL, true, false, false);
		XYPlot plot = (XYPlot) chart.getPlot();
		for (int i = 0; i < colors.length; i++)
			plot.getRenderer().setSeriesPaint(i, colors[i]);
		if (max > min)
			plot.getRangeAxis().setRange(min, max);
		return JGraphics.render(chart, textColor, width, height);
	}
}
