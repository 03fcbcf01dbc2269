package tangram.dbf;

/**
 * Header values of a DBF file that the caller sets; DBFWriter works out the rest from the fields.
 */
public class DBFHeader {
  private int numberOfRecords;

  public int getNumberOfRecords() {
    return numberOfRecords;
  }

  public void setNumberOfRecords(int numberOfRecords) {
    this.numberOfRecords = numberOfRecords;
  }

} // class DBFHeader
