package app.resource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

import tangram.library.TngUtilities;
import tangram.swing.progress.TngProgressSingle;

/**
 * Template for a spreadsheet export. Subclasses supply the header rows and data rows, and the file
 * extension decides the workbook format.
 */
public abstract class ResourceExportXls
{

	public final static String	FILE_EXTENSION_XLS	= "xls";
	public final static String	FILE_EXTENSION_XLSX	= "xlsx";

	/**
	 * Integer division gives 32767. Header rows count toward this per-sheet limit.
	 */
	private static final int	MAX_ROWS_PER_SHEET	= 65535 / 2;									// v skutocnosti predpokladam 65536 viac menej, tu skratim na neco zokrulkovane

	protected File				file;
	protected Workbook			workbook;
	protected TngProgressSingle	worker;															// notif. progresu

	private CellStyle			dateStyle;														// datum (bez casu)
	private CellStyle			dateTimeStyle;													// datum s casom

	public void setFile(File file)
	{
		this.file = file;
	}

	public void setWorker(TngProgressSingle worker)
	{
		this.worker = worker;
	}

	/**
	 * The file must be set first because its extension picks the workbook type. Styles must exist
	 * before fillData uses them, column sizing needs all rows filled, and writing comes last.
	 * dispose runs in finally, so the streaming temp files are removed even when a step fails.
	 */
	public void export() throws Exception
	{
		workbook = createWorkbook();

		try
		{
			prepareDataStyles();
			fillData();
			autoSizeSheetsColumns();
			write();
		}
		finally
		{
			if (isSXSSF())
			{
				((SXSSFWorkbook) workbook).dispose();
			}
		}
	}

	protected abstract int getColsCount();

	protected abstract int getHeaderRowsCount();

	protected abstract void createHeaderRows(Sheet sheet) throws Exception;

	protected abstract boolean hasRow() throws Exception;

	protected abstract void fillRow(Row row) throws Exception;

	/**
	 * A null value leaves the cell blank. Numbers are stored as double. A Date exactly at 00:00:00
	 * gets the date-only style.
	 */
	protected void setCellValueByType(Cell cell, Object value) throws Exception
	{
		if (value == null)
			return;

		if (value instanceof Number)
			cell.setCellValue(((Number) value).doubleValue());
		else if (value instanceof java.util.Date)
		{
			CellStyle cellStyle = isDatetime((java.util.Date) value) ? dateTimeStyle : dateStyle;
			cell.setCellStyle(cellStyle);
			cell.setCellValue((java.util.Date) value);
		}
		else if (value instanceof Boolean)
			cell.setCellValue(((Boolean) value).booleanValue());
		else
			cell.setCellValue(value.toString());
	}

	private void prepareDataStyles()
	{
		CreationHelper createHelper = workbook.getCreationHelper();
		DataFormat dataFormat = createHelper.createDataFormat();

		dateStyle = workbook.createCellStyle();
		dateStyle.setDataFormat(dataFormat.getFormat("dd.mm.yyyy"));

		dateTimeStyle = workbook.createCellStyle();
		dateTimeStyle.setDataFormat(dataFormat.getFormat("dd.mm.yyyy hh:mm:ss"));
	}

	private Workbook createWorkbook() throws Exception
	{

		Workbook workbook = null;
		// No extension, or a name ending in a dot, falls back to xls. Only "xlsx" in any letter
		// case selects the streaming workbook.
		String fileExt = ResourceExportXls.getFileExtension(file, FILE_EXTENSION_XLS);
		if (FILE_EXTENSION_XLSX.equalsIgnoreCase(fileExt))
		{
			// pre velke zoznamy
			workbook = new SXSSFWorkbook(200); // keep 200 rows in memory, exceeding rows will be flushed to disk
			((SXSSFWorkbook) workbook).setCompressTempFiles(true); // temp files will be gzipped
		}
		else
		// FILE_EXTENSION_XLS
		{
			workbook = new HSSFWorkbook();
		}

		return workbook;
	}

	public boolean isSXSSF()
	{
		return workbook instanceof SXSSFWorkbook;
	}

	private void fillData() throws Exception
	{
		int sheetNumber = 0;
		int rowNumber = 0; // 0-based index

		Sheet sheet = createSheetWithHeader(workbook, ++sheetNumber); // 1-based index na zobrazovanie (Data_1, Data_2; Data_3, ...)
		Row row = null;

		while (hasRow())
		{
			// Only HSSF is split into sheets. With 2 header rows each sheet takes 32765 data rows,
			// placed at rows 2 to 32766.
			if (!isSXSSF() && (rowNumber == MAX_ROWS_PER_SHEET - getHeaderRowsCount())) // v SXSSF (streamovane) sa harok nedeli
			{
				sheet = createSheetWithHeader(workbook, ++sheetNumber);
				rowNumber = 0;
			}

			// Data rows start below the header rows, so the row index is offset by
			// getHeaderRowsCount().
			row = sheet.createRow(rowNumber + getHeaderRowsCount());
			fillRow(row);
			rowNumber++;
		}
	}

	private Sheet createSheetWithHeader(Workbook workbook, int sheetNumber) throws Exception
	{
		Sheet sheet = workbook.createSheet("Data_" + sheetNumber);
		createHeaderRows(sheet);
		return sheet;
	}

	/**
	 * Every sheet, including split ones, is sized for the same getColsCount() columns.
	 */
	private void autoSizeSheetsColumns() throws Exception
	{
		int sheetsCount = workbook.getNumberOfSheets();
		for (int i = 0; i < sheetsCount; i++)
		{
			Sheet sheet = workbook.getSheetAt(i);

			for (int colIdx = 0; colIdx < getColsCount(); colIdx++)
			{
				sheet.autoSizeColumn(colIdx);
			}
		}
	}

	private void write() throws Exception
	{
		OutputStream fileOut = null;
		try
		{
			fileOut = new FileOutputStream(file);
			workbook.write(fileOut);
		}
		finally
		{
			TngUtilities.streamCloseSafe(fileOut);
		}
	}

	/**
	 * "a.xlsx" gives "xlsx". "a." and "a" give the default.
	 */
	private static String getFileExtension(File file, String defaultFileExtension) throws Exception
	{
		String fileName = file.getName();
		int indexOfPoint = fileName.lastIndexOf(".");
		if (indexOfPoint != -1 && indexOfPoint != fileName.length() - 1)
			return fileName.substring(indexOfPoint + 1);
		else
			return defaultFileExtension;
	}

	/**
	 * Je dany datum datetime alebo date (bez casu)
	 */
	private static boolean isDatetime(java.util.Date date)
	{
		// Uses the default time zone. Milliseconds are ignored, so 00:00:00.500 still counts as
		// date-only.
		java.util.Calendar cal = new java.util.GregorianCalendar();
		cal.setTime(date);
		int h = cal.get(java.util.Calendar.HOUR_OF_DAY);
		int m = cal.get(java.util.Calendar.MINUTE);
		int s = cal.get(java.util.Calendar.SECOND);
		return !(h == 0 && m == 0 && s == 0);
	}
}
