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
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.StandardBarPainter;
import org.jfree.data.category.DefaultCategoryDataset;

/**
 * One stacked column per second, one part per name.
 */
public final class ColumnChart {

	private ColumnChart() {
	}

	public static Image createColumnChart(String[] names, Color[] colors, float[][] values, float max, int width, int height, Color textColor) {
		DefaultCategoryDataset dataset = new DefaultCategoryDataset();
		Set<String> used = new HashSet<>();
		for (int i = 0; i < names.length; i++) {
			String key = JGraphics.uniqueKey(used, names[i], i);
			for (int second = 0; second < values[i].length; second++)
				dataset.addValue(values[i][second], key, Integer.valueOf(second));
		}
		JFreeChart chart = ChartFactory.createStackedBarChart(null, "Seconds", null, dataset, PlotOrientation.VERTICAL, true, false, false);
		CategoryPlot plot = (CategoryPlot) chart.getPlot();
		BarRenderer renderer = (BarRenderer) plot.getRenderer();
		renderer.setBarPainter(new StandardBarPainter());
		renderer.setShadowVisible(false);
		for (int i = 0; i < colors.length; i++)
			renderer.setSeriesPaint(i, colors[i]);
		plot.getDomainAxis().setCategoryLabelPositions(CategoryLabelPositions.UP_90);
		if (max > 0)
			plot.getRangeAxis().setRange(0, max);
		return JGraphics.render(chart, textColor, width, height);
	}
}
