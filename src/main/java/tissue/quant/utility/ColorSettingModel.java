package tissue.quant.utility;

import java.util.List;

/**
 * The colour-settings workbook as a table: its header row, its data rows as text and their
 * counts.
 */
public class ColorSettingModel {

	private int rows;
	private int columns;
	private List<String> columnHeaders;
	private String[][] data;

	public int getRows() {
		return rows;
	}

	public void setRows(int rows) {
		this.rows = rows;
	}

	public int getColumns() {
		return columns;
	}

	public void setColumns(int columns) {
		this.columns = columns;
	}

	public List<String> getColumnHeaders() {
		return columnHeaders;
	}

	public void setColumnHeaders(List<String> columnHeaders) {
		this.columnHeaders = columnHeaders;
	}

	public String[][] getData() {
		return data;
	}

	public void setData(String[][] data) {
		this.data = data;
	}

}
