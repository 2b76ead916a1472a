package app.ads.internal;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents the configuration information parsed from an AVC sequence header.
 */
public final class AvcConfig {

  /**
   * Parses AVC configuration data.
   *
   * @param data A {@link ByteReader} containing the AVCDecoderConfigurationRecord to parse.
   * @return A parsed representation of the AVC configuration data.
   * @throws AvcParseException If an error occurs parsing the data.
   */
  public static AvcConfig parse(ByteReader data) throws AvcParseException {
    try {
      // Skip configurationVersion (1 byte), AVCProfileIndication (1 byte)
      // profile_compatibility (1 byte) and AVCLevelIndication (1 byte).
      data.skip(4);
      // The low two bits store the length minus one; for example 0xFF gives (0xFF & 0x3) + 1 = 4.
      int nalUnitLengthFieldLength = (data.readUnsignedByte() & 0x3) + 1;
      if (nalUnitLengthFieldLength == 3) {
        // nalUnitLengthFieldLength can only be 1, 2 or 4.
        throw new IllegalStateException();
      }

      // SPS units are added before PPS units, so index 0 is the first SPS whenever one exists.
      List<byte[]> initializationData = new ArrayList<>();

      // Read the SPS.
      int numSequenceParameterSets = data.readUnsignedByte() & 0x1F;
      for (int i = 0; i < numSequenceParameterSets; i++) {
        initializationData.add(readNalUnit(data));
      }

      // Read the PPS.
      int numPictureParameterSets = data.readUnsignedByte();
      for (int j = 0; j < numPictureParameterSets; j++) {
        initializationData.add(readNalUnit(data));
      }

      // Width and height stay -1, and the ratio 1, when no SPS is present.
      int width = -1;
      int height = -1;
      float pixelWidthHeightRatio = 1;
      if (numSequenceParameterSets > 0) {
        byte[] spsData = initializationData.get(0);
        // The SPS parse starts after the start code prefixed by readNalUnit.
        SpsInfo spsInfo = NalParser.parseSps(initializationData.get(0),
            nalUnitLengthFieldLength, spsData.length);
        width = spsInfo.width;
        height = spsInfo.height;
        pixelWidthHeightRatio = spsInfo.pixelAspectRatio;
      }

      return new AvcConfig(initializationData, nalUnitLengthFieldLength, width, height,
          pixelWidthHeightRatio);
    } catch (ArrayIndexOutOfBoundsException e) {
      throw new AvcParseException("Error parsing AVC config", e);
    }
  }

  /**
   * Reads a 16-bit length, then that many bytes, and returns them prefixed with the NAL start
   * code; for example length 10 with a 4-byte start code gives a 14-byte array.
   */
  public static byte[] readNalUnit(ByteReader data) {
    int length = data.readUnsignedShort();
    int offset = data.position;
    // Skipping first moves the reader past the unit, while offset keeps where its bytes begin.
    data.skip(length);
    byte[] buffer = new byte[length + NalConstants.START_CODE.length];
    System.arraycopy(NalConstants.START_CODE, 0, buffer, 0, NalConstants.START_CODE.length);
    System.arraycopy(data.data, offset, buffer, NalConstants.START_CODE.length, length);
    return buffer;
  }

  /**
   * The byte contents of the initialization data.
   */
  public final List<byte[]> nalUnits;

  /**
   * The length in bytes of the NAL unit length field in the input stream.
   */
  public final int nalLengthSize;

  /**
   * The pixel width height ratio, or 1 if no SPS is present.
   */
  public final float pixelAspectRatio;

  /**
   * Width and height are accepted but not stored.
   */
  public AvcConfig(List<byte[]> initializationData, int nalUnitLengthFieldLength, int width,
                   int height, float pixelWidthHeightRatio) {
    this.nalUnits = initializationData;
    this.nalLengthSize = nalUnitLengthFieldLength;
    this.pixelAspectRatio = pixelWidthHeightRatio;
  }
}
