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
import org.jfree.chart.plot.PiePlot;
import org.jfree.data.general.DefaultPieDataset;

/**
 * One slice per name, in its colour.
 */
public final class PieChart {

	private PieChart() {
	}

	@SuppressWarnings("unchecked")
	public static Image createPieChart(String[] names, float[] data, Color[] colors, int startAngle, int width, int height) {
		DefaultPieDataset<String> dataset = new DefaultPieDataset<>();
		Set<String> used = new HashSet<>();
		String[] keys = new String[names.length];
		for (int i = 0; i < names.length; i++) {
			keys[i] = JGraphics.uniqueKey(used, names[i], i);
			dataset.setValue(keys[i], data[i]);
		}
		JFreeChart chart = ChartFactory.createPieChart(null, dataset, true, false, false);
		PiePlot<String> plot = (PiePlot<String>) chart.getPlot();
		plot.setStartAngle(startAngle);
		plot.setLabelGenerator(null);
		plot.setOutlineVisible(false);
		plot.setShadowPaint(null);
		for (int i = 0; i < keys.length; i++)
			plot.setSectionPaint(keys[i], colors[i]);
		return JGraphics.render(chart, Color.WHITE, width, height);
	}
}
