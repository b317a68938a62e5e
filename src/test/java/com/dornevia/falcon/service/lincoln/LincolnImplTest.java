/*
 * Plain JUnit checks of the CRCs behind LincolnImpl's framing and of the framing itself. The
 * checksum and CRC-32 routines are run on the ASCII string 123456789, whose results are the
 * standard check values of the named CRC variants. A 70-byte payload is then framed two ways: as a
 * request ending in a two-byte checksum, and as a Datagram split into slices of BLE writes whose
 * id and payload read back.
 */
package com.dornevia.falcon.service.lincoln;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import org.junit.Test;

public class LincolnImplTest {

  private static final byte[] DIGITS = "123456789".getBytes(StandardCharsets.US_ASCII);

  @Test
  public void checksumsMatchTheirStandardCheckValues() {
    assertEquals(0x29B1, Checksum.Companion.compute(DIGITS, DIGITS.length, 0xFFFF)); // CRC-16/CCITT-FALSE
    assertEquals(0x31C3, Checksum.Companion.compute(DIGITS, DIGITS.length, 0)); // CRC-16/XMODEM
    // The routine returns the register before the final inversion, so the expected value is the
    // standard 0xCBF43926 inverted and masked to 32 bits.
    assertEquals(~0xCBF43926L & 0xFFFFFFFFL, Crc32.Companion.compute(DIGITS, 0xFFFFFFFFL)); // CRC-32, not inverted
  }

  @Test
  public void aDatagramIsFramedIntoPartsAndChunksAndReadBack() {
    byte[] payload = new byte[70];
    for (int i = 0; i < payload.length; i++) {
      payload[i] = (byte) i;
    }
    byte[] request = new LincolnImpl().generateRequest(payload, 0x0102);
    assertEquals(76, request.length);
    // The checksum covers the first 74 of the 76 bytes, starting from seed 7439.
    int checksum = Checksum.Companion.compute(request, 74, 7439);
    // Stored low byte first: the low byte at index 74, the high byte at 75.
    assertEquals(checksum & 0xFF, request[74] & 0xFF);
    assertEquals(checksum >> 8, request[75] & 0xFF);

    Datagram datagram = new LincolnImpl().generateDatagram(0x0102, payload);
    // 76 bytes: a part of 58 and a last part of 18, each behind its size and number
    assertEquals(2, datagram.getSlices().size());
    Slice first = datagram.getSlices().get(0);
    Slice last = datagram.getSlices().get(1);
    // The two parts carry 58 + 18 = 76 bytes, the length of the request above.
    assertEquals(3, first.getBleGatt().size());
    assertArrayEquals(new byte[] {58, 0}, java.util.Arrays.copyOf(first.getBleGatt().get(0), 2));
    assertFalse(first.isLast());
    assertArrayEquals(new byte[] {18, 0x21}, java.util.Arrays.copyOf(last.getBleGatt().get(0), 2));
    assertTrue(last.isLast());
    assertEquals(0x0102, datagram.getDataId());
    assertArrayEquals(payload, datagram.getDataArray());
  }
}
