/*
 * Encodes an array of 8-bit palette indices as a GIF image data stream with variable-width LZW
 * codes. writeHeader is the entry point: it writes the minimum code size, sets the pixel count,
 * runs encode with one more bit than that size, and ends with a zero-length block. encode walks
 * the pixels and looks up each (prefix code, pixel) pair in an open-addressed hash of 5003 slots;
 * for a new pair it outputs the prefix code and adds an entry. output packs codes low bit first
 * into a buffer that addByte flushes as length-prefixed sub-blocks, widening codes up to 12 bits
 * as the table grows.
 */
package com.obrivia.app.features.stitch;

import java.io.IOException;
import java.io.OutputStream;

// Uses LZW to encode pixels during GIF compression
class LZWEncoder {
  private static final int EOF = -1;
  /**
   * bitMasks[n] keeps the low n bits, e.g. bitMasks[5] is 31.
   */
  int[] bitMasks = {0, 1, 3, 7, 15, 31, 63, 127, 255, 511, 1023, 2047, 4095, 8191, 16383, 32767, 65535};
  byte[] accumBuffer;
  int accumLength;
  int accumulator;
  private int curPixel;
  private int imgW;
  private int imgH;
  private int initCodeSize;
  int bitCount;
  int initBits;
  private byte[] pixAry;
  int maxBits;
  int maxCodeSize;
  boolean clearFlag;
  int nBits;
  int maxCode;
  int clearCode;
  int eofCode;
  int[] hashKeys;
  int hashSize;
  int[] codeTable;
  private int remaining;
  int freeEntry;

  LZWEncoder(int width, int height, byte[] pixels, int color_depth) {
    maxBits = 12;
    maxCodeSize = 4096;
    hashKeys = new int[5003];
    codeTable = new int[5003];
    hashSize = 5003;
    freeEntry = 0;
    clearFlag = false;
    accumulator = 0;
    bitCount = 0;
    accumBuffer = new byte[256];
    imgW = width;
    imgH = height;
    pixAry = pixels;
    // GIF needs a minimum code size of at least 2, so a depth of 1 becomes 2.
    initCodeSize = Math.max(2, color_depth);
  }

  void addByte(byte c, OutputStream outs) throws IOException {
    accumBuffer[accumLength++] = c;
    // Flushes at 254 bytes so each sub-block stays under the 255-byte limit of its length byte.
    if (accumLength >= 254) {
      writeBlock(outs);
    }

  }

  void resetTable(OutputStream outs) throws IOException {
    clearHash(hashSize);
    // Codes clearCode and clearCode+1 are reserved for clear and end, so new entries start at
    // clearCode+2.
    freeEntry = clearCode + 2;
    clearFlag = true;
    output(clearCode, outs);
  }

  void clearHash(int hsize) {
    for (int i = 0; i < hsize; ++i) {
      hashKeys[i] = -1;
    }

  }

  void encode(int init_bits, OutputStream outs) throws IOException {
    int hshift = 0;
    initBits = init_bits;
    clearFlag = false;
    nBits = initBits;
    maxCode = maxCodeFor(nBits);
    // Shift binds looser than minus, so this is 1 << (init_bits - 1); with init_bits 9 the clear
    // code is 256, the end code 257 and the first free code 258.
    clearCode = 1 << init_bits - 1;
    eofCode = clearCode + 1;
    freeEntry = clearCode + 2;
    accumLength = 0;
    int c = nextPixel();
    // 5003 doubles four times before reaching 65536, so hshift ends as 8 - 4 = 4, and (i << 4) ^ c
    // stays below 4096, inside the table.
    for (int size = hashSize; size < 65536; size *= 2) {
      ++hshift;
    }

    hshift = 8 - hshift;
    int hsize = hashSize;
    clearHash(hsize);
    output(clearCode, outs);

    outerLoop:
    while (true) {
      int i = nextPixel();
      if (i == EOF) {
        break;
      }

      // c is below 4096, so shifting the pixel by 12 bits gives each (pixel, prefix) pair a
      // distinct key.
      int fcode = (i << maxBits) + c;
      int ent = (i << hshift) ^ c;
      if (hashKeys[ent] == fcode) {
        c = codeTable[ent];
        continue;
      }

      // Secondary hash probing
      if (hashKeys[ent] >= 0) {
        // Probes backward by hsize - ent (1 when ent is 0), wrapping past zero, until it finds the
        // key or an empty slot marked -1.
        int disp = hsize - ent;
        if (ent == 0) {
          disp = 1;
        }

        do {
          if ((ent -= disp) < 0) {
            ent += hsize;
          }

          if (hashKeys[ent] == fcode) {
            c = codeTable[ent];
            continue outerLoop;
          }
        } while (hashKeys[ent] >= 0);
      }

      output(c, outs);
      // Once 4096 codes exist the table is cleared with a clear code and the pixel starts a new
      // prefix.
      if (freeEntry < maxCodeSize) {
        codeTable[ent] = freeEntry++;
        hashKeys[ent] = fcode;
        c = i;
        continue;
      }

      resetTable(outs);
      c = i;
    }

    // After the last pixel the pending prefix is flushed, then the end code.
    output(c, outs);
    output(eofCode, outs);
  }

  void writeHeader(OutputStream outs) throws IOException {
    outs.write(initCodeSize);
    remaining = imgW * imgH;
    curPixel = 0;
    encode(initCodeSize + 1, outs);
    outs.write(0);
  }

  void writeBlock(OutputStream outs) throws IOException {
    if (accumLength > 0) {
      outs.write(accumLength);
      outs.write(accumBuffer, 0, accumLength);
      accumLength = 0;
    }

  }

  final int maxCodeFor(int n_bits) {
    return (1 << n_bits) - 1;
  }

  private int nextPixel() {
    if (remaining == 0) {
      // Returns EOF after width*height pixels, as set by writeHeader.
      return EOF;
    } else {
      --remaining;
      byte pix = pixAry[curPixel++];
      return pix & 255;
    }
  }

  void output(int code, OutputStream outs) throws IOException {
    // Keeps only the bits not yet written before the new code is added above them.
    accumulator &= bitMasks[bitCount];
    if (bitCount > 0) {
      accumulator |= code << bitCount;
    } else {
      accumulator = code;
    }

    for (bitCount += nBits; bitCount >= 8; bitCount -= 8) {
      addByte((byte) (accumulator & 255), outs);
      accumulator >>= 8;
    }

    // Widens codes once the next free code passes maxCode: at 9 bits maxCode is 511, so freeEntry
    // 512 moves to 10 bits. At 12 bits maxCode becomes 4096, which the table size never passes.
    if (freeEntry > maxCode || clearFlag) {
      if (clearFlag) {
        maxCode = maxCodeFor(nBits = initBits);
        clearFlag = false;
      } else {
        ++nBits;
        if (nBits == maxBits) {
          maxCode = maxCodeSize;
        } else {
          maxCode = maxCodeFor(nBits);
        }
      }
    }

    // The end code pads the leftover bits into whole bytes and flushes the last sub-block.
    if (code == eofCode) {
      while (bitCount > 0) {
        addByte((byte) (accumulator & 255), outs);
        accumulator >>= 8;
        bitCount -= 8;
      }

      writeBlock(outs);
    }

  }
}
