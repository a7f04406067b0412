/*
 * Loads level maps from bundled data resources. The constructor reads the record count and 23
 * layer sizes. loadData reads the record selected by levelType into a header buffer and four 19x13
 * byte layers that the getters expose. setCurrent and advance choose the record, wrapping to 1
 * past count, and the layers change only when loadData runs after them.
 */
package hello;

import java.io.DataInputStream;

public class MapData {
  public int layerCount = 0x17;
  private final int width = 0x13;
  private final int height = 13;
  private final int bufferSize = 60;
  private byte firstLayer[][] = new byte[width][height];
  private byte secondLayer[][] = new byte[width][height];
  private byte thirdLayer[][] = new byte[width][height];
  private byte fourthLayer[][] = new byte[width][height];
  private int layerSizes[] = new int[layerCount];
  public byte headerBytes[] = new byte[bufferSize];
  public int dataLength = 0;
  public int levelType;
  public int count;
  public int columns;
  public int rows;

  public MapData() {
    try {
      // Only the leading int, the record count, is read here; levelType starts at 24 and loadData
      // wraps it when it exceeds count.
      DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/dat/mapout.dat"));
      levelType = 24;
      count = stream.readInt();
      DataInputStream layerStream = new DataInputStream(getClass().getResourceAsStream("/dat/lay2i.dat"));
      for(int i = 0; i < layerCount; i++) {
        layerSizes[i] = layerStream.readInt();
      }

      stream.close();
      stream = null;
      layerStream.close();
      layerStream = null;
      System.gc();
    } catch(Exception e) {
      // On failure the fields keep their defaults, including count 0, so loadData then always
      // wraps levelType to 1.
      System.out.println("Init datafile error!");
    }
  }

  public byte[][] getFirstLayer() {
    return firstLayer;
  }

  public byte[][] getSecondLayer() {
    return secondLayer;
  }

  public byte[][] getThirdLayer() {
    return thirdLayer;
  }

  public byte[][] getFourthLayer() {
    return fourthLayer;
  }

  public int[] getLayerSizes() {
    return layerSizes;
  }

  public byte[] getHeaderBytes() {
    return headerBytes;
  }

  public int getDataLength() {
    return dataLength;
  }

  /**
   * Values of 1 or less are not corrected here; loadData reads the first record for them.
   */
  public void setCurrent(int value) {
    levelType = value;
    if(levelType > count) {
      levelType = 1;
    }
  }

  public void advance() {
    levelType++;
    if(levelType > count) {
      levelType = 1;
    }
  }

  /**
   * Each record holds an int header length, the header bytes, int columns, int rows, then four
   * layers of columns*rows bytes; records before the chosen one are skipped whole, e.g. record 3
   * skips two.
   */
  public void loadData() {
    if(levelType > count) {
      levelType = 1;
    }
    try {
      DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/dat/mapout.dat"));
      // Skips the leading count int.
      stream.skipBytes(4);
      // skip the records that come before the current one
      for(int i = 0; i < levelType - 1; i++) {
        dataLength = stream.readInt();
        stream.skipBytes(dataLength);
        columns = stream.readInt();
        rows = stream.readInt();
        stream.skipBytes(columns * rows * 4);
      }

      dataLength = stream.readInt();
      // A header over 60 bytes, or more than 19 columns or 13 rows, throws here or below; the
      // catch reports it and leaves the layers partly filled.
      stream.readFully(headerBytes, 0, dataLength);
      columns = stream.readInt();
      rows = stream.readInt();
      byte buffer[] = new byte[columns * rows];
      stream.readFully(buffer, 0, columns * rows);
      int firstIndex = 0;
      // Layers are stored row by row in the file, while the arrays are indexed [column][row].
      for(int row = 0; row < rows; row++) {
        for(int col = 0; col < columns; col++) {
          firstLayer[col][row] = buffer[firstIndex];
          firstIndex++;
        }

      }

      stream.readFully(buffer, 0, columns * rows);
      int secondIndex = 0;
      for(int row = 0; row < rows; row++) {
        for(int col = 0; col < columns; col++) {
          secondLayer[col][row] = buffer[secondIndex];
          secondIndex++;
        }

      }

      stream.readFully(buffer, 0, columns * rows);
      int thirdIndex = 0;
      for(int row = 0; row < rows; row++) {
        for(int col = 0; col < columns; col++) {
          thirdLayer[col][row] = buffer[thirdIndex];
          thirdIndex++;
        }

      }

      stream.readFully(buffer, 0, columns * rows);
      int fourthIndex = 0;
      for(int row = 0; row < rows; row++) {
        for(int col = 0; col < columns; col++) {
          fourthLayer[col][row] = buffer[fourthIndex];
          fourthIndex++;
        }

      }

      stream.close();
      stream = null;
      System.gc();
    } catch(Exception e) {
      System.out.println("Load datafile error!");
    }
  }
}
