package scan.decode;

import com.google.zxing.Binarizer;
import com.google.zxing.LuminanceSource;
import com.google.zxing.NotFoundException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.GlobalHistogramBinarizer;

/**
 * Binarizer that thresholds each 8x8 block of the image against the black points around it.
 */
public final class ThresholdBinarizer extends GlobalHistogramBinarizer {
  /**
   * Built on the first call to getBlackMatrix() and reused after that; null until then.
   */
  private BitMatrix cachedMatrix;

  public ThresholdBinarizer(LuminanceSource source) {
    super(source);
  }

  /**
	 * Calculates the final BitMatrix once and returns the cached result on later calls.
	 */
  @Override
  public BitMatrix getBlackMatrix() throws NotFoundException {
    if (cachedMatrix != null) {
			return cachedMatrix;
		}
    LuminanceSource source = getLuminanceSource();
    int width = source.getWidth();
    int height = source.getHeight();
    // At 40 pixels there are 5 blocks per side, which is the least the 5x5 window in
    // calculateThresholdForBlock needs, because clamp(x, 2, subWidth - 3) relies on subWidth >= 5.
    if (width >= 40 && height >= 40) {
      byte[] matrix = source.getMatrix();
      // Rounds up so a partial block is counted: width 45 gives 5 full blocks plus one partial, so
      // 6.
      int subWidth = width >> 3;
      if ((width & 0x07) != 0) {
        subWidth++;
      }
      int subHeight = height >> 3;
      if ((height & 0x07) != 0) {
        subHeight++;
      }
      int[][] blackPoints = computeBlackPoints(matrix, subWidth, subHeight, width, height);

      BitMatrix newMatrix = new BitMatrix(width, height);
      calculateThresholdForBlock(matrix, subWidth, subHeight, width, height, blackPoints, newMatrix);
      this.cachedMatrix = newMatrix;
    } else {
      // Too small for blocks: let the parent binarize the image.
      this.cachedMatrix = super.getBlackMatrix();
    }
    return cachedMatrix;
  }

  /**
	 * Calculates a black point for each 8x8 block of the image. Blocks that would reach past the
	 * right or bottom edge are shifted back to use the last pixels of the row/column.
	 *
	 * @param subWidth 8x8 blocks in x dimension of the image (rounded up)
	 * @param subHeight 8x8 blocks in y dimension of the image (rounded up)
	 */
  private static int[][] computeBlackPoints(byte[] luminances, int subWidth, int subHeight,
																					int width, int height) {
    int[][] blackPoints = new int[subHeight][subWidth];
    for (int y = 0; y < subHeight; y++) {
      int yoffset = y << 3;
      // The last block overlaps its neighbour instead of reading past the edge: with height 45,
      // the last row of blocks starts at 37, not 40.
      if (yoffset > height - 8) {
				yoffset = height - 8;
			}
      for (int x = 0; x < subWidth; x++) {
        int xoffset = x << 3;
        if (xoffset > width - 8) {
					xoffset = width - 8;
				}
        int sum = 0;
        int min = 255;
        int max = 0;
        // Once contrast passes 24, the inner loop below sums the remaining rows without the
        // min/max checks and leaves yy at 8, so this loop ends too.
        for (int yy = 0, offset = yoffset * width + xoffset; yy < 8; yy++, offset += width) {
          for (int xx = 0; xx < 8; xx++) {
            int pixel = luminances[offset + xx] & 0xFF;
            sum += pixel;
            // still looking for good contrast
            if (pixel < min) {
							min = pixel;
						}
            if (pixel > max) {
							max = pixel;
						}
          }
          // short-circuit min/max tests once dynamic range is met
          if (max - min > 24) {
            // finish the rest of the rows quickly
            for (yy++, offset += width; yy < 8; yy++, offset += width) {
              for (int xx = 0; xx < 8; xx++) {
                sum += luminances[offset + xx] & 0xFF;
              }
            }
          }
        }
        // The default estimate is the average of the values in the block.
        int average = sum >> 6;
        if (max - min <= 24) {
          // Low contrast: treat the block as light and use half the min for the block.
          average = min / 2;

          // Blocks are filled row by row from the left, so the blocks above, to the left and
          // above-left are already set. The left one counts double: 40, 50 and 60 give (40 + 100 +
          // 60) / 4 = 50.
          if (y > 0 && x > 0) {
            // Use the neighbours' black points instead when their weighted average is above the min.
            int averageNeighborBlackPoint =
                (blackPoints[y - 1][x] + (2 * blackPoints[y][x - 1]) + blackPoints[y - 1][x - 1]) / 4;
            if (min < averageNeighborBlackPoint) {
							average = averageNeighborBlackPoint;
						}
          }
        }
        blackPoints[y][x] = average;
      }
    }
    return blackPoints;
  }

  /**
	 * Thresholds each block with the mean of the 5x5 black points around it.
	 */
  private static void calculateThresholdForBlock(byte[] luminances, int subWidth, int subHeight,
																				 int width, int height,
																				 int[][] blackPoints, BitMatrix matrix) {
    for (int y = 0; y < subHeight; y++) {
      int yoffset = y << 3;
      if (yoffset > height - 8) {
				yoffset = height - 8;
			}
      for (int x = 0; x < subWidth; x++) {
        int xoffset = x << 3;
        if (xoffset > width - 8) {
					xoffset = width - 8;
				}
        // Clamping keeps the 5x5 window inside the grid, so edge blocks share the window of the
        // nearest inner block; x = 0 uses columns 0 to 4.
        int left = clamp(x, 2, subWidth - 3);
        int top = clamp(y, 2, subHeight - 3);
        int sum = 0;
        for (int z = -2; z <= 2; z++) {
          int[] blackRow = blackPoints[top + z];
          sum += blackRow[left - 2] + blackRow[left - 1] + blackRow[left] + blackRow[left + 1] + blackRow[left + 2];
        }
        // This is the mean of the 25 black points, each in 0..255.
        int average = sum / 25;
        thresholdBlock(luminances, xoffset, yoffset, average, width, matrix);
      }
    }
  }

  private static int clamp(int value, int min, int max) {
    if (value < min) {
      return min;
    }
    if (value > max) {
      return max;
    }
    return value;
  }

  /**
	 * Applies a single threshold to an 8x8 block of pixels.
	 */
  private static void thresholdBlock(byte[] luminances, int xoffset, int yoffset, int threshold,
																		 int width, BitMatrix matrix) {
    for (int y = 0, offset = yoffset * width + xoffset; y < 8; y++, offset += width) {
      for (int x = 0; x < 8; x++) {
        int pixel = luminances[offset + x] & 0xFF;
        // Comparison needs to be <= so that black == 0 pixels are black even if the threshold is 0.
        if (pixel <= threshold) {
          matrix.set(xoffset + x, yoffset + y);
        }
      }
    }
  }

  /**
   * Each source gets its own binarizer, so the cached matrix is never shared between images.
   */
  @Override
  public Binarizer createBinarizer(LuminanceSource source) {
    return new ThresholdBinarizer(source);
  }
}
