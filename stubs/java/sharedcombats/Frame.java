/*
 * Replacement for the DPS-League viewer the program imports: only the member the program calls.
 */
package sharedcombats;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Image;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

/**
 * The DPS-League table: the league's records (mission, player, DPS, time), best DPS first within a
 * mission, the rows of the own handle standing out.
 */
public class Frame extends JFrame {

	private static final long serialVersionUID = 1L;
	private static final String LEAGUE_URL = "http://requirements.example/files/league/league.php";
	private static final String[] COLUMNS = { "Mission", "Player", "DPS", "Time" };

	private static Frame instance;

	private final JLabel status = new JLabel();
	private final DefaultTableModel model = new DefaultTableModel(COLUMNS, 0) {
		private static final long serialVersionUID = 1L;

		@Override
		public boolean isCellEditable(int row, int column) {
			return false;
		}
	};
	private String anchorName = "";

	private Frame() {
		setTitle("DPS-League");
		setBounds(100, 100, 600, 400);
		JTable table = new JTable(model);
		table.setBackground(Color.BLACK);
		table.setForeground(Color.WHITE);
		table.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public Component getTableCellRendererComponent(JTable t, Object value, boolean selected, boolean focus, int row, int column) {
				Component cell = super.getTableCellRendererComponent(t, value, selected, focus, row, column);
				boolean own = !anchorName.isEmpty() && String.valueOf(model.getValueAt(row, 1)).endsWith(anchorName);
				cell.setForeground(own ? Color.ORANGE : Color.WHITE);
				cell.setBackground(own ? new Color(40, 40, 40) : Color.BLACK);
				return cell;
			}
		});
		getContentPane().setBackground(Color.BLACK);
		getContentPane().add(status, BorderLayout.NORTH);
		JScrollPane scrollPane = new JScrollPane(table);
		scrollPane.getViewport().setBackground(Color.BLACK);
		getContentPane().add(scrollPane, BorderLayout.CENTER);
		status.setForeground(Color.WHITE);
	}

	public static void showInstance(String anchorName, Image icon) {
		if (instance == null)
			instance = new Frame();
		instance.anchorName = anchorName;
		instance.setIconImage(icon);
		instance.reload();
		instance.setVisible(true);
		instance.toFront();
	}

	private void reload() {
		model.setRowCount(0);
		List<String[]> records = new ArrayList<>();
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(LEAGUE_URL).openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
				for (String line = reader.readLine(); line != null; line = reader.readLine()) {
					String[] parts = line.split(";");
					if (parts.length == 4)
						records.add(parts);
				}
			}
		} catch (Exception e) {
			status.setText("The DPS-League server can't be reached: " + e.getMessage());
			return;
		}
		records.sort(Comparator.<String[], String>comparing(r -> r[0]).thenComparing(r -> -Float.parseFloat(r[2])));
		for (String[] record : records)
			model.addRow(record);
		status.setText(records.size() + " records");
	}
}
