/*
 * Rewrites the alpha byte of ARGB pixels in place, keeping each pixel's RGB.
 */
package imageHandler;

public final class ImageAlphaUtil
{
    private static void applyAlphaKeys(int[] src, int alpha, int black, int white)
    {
        int length = src.length;

        for (int i = 0; i < length; i++)
        {
            // s keeps only RGB; e.g. alpha 128 turns 0x123456 into 0x80123456.
            int s = src[i] & 0xFFFFFF;
            int a = 0;

            if (black == s)
            {
                a = 0;
            }

            else if (white == s)
            {
                a = 255;
            }

            else
            {
                if (alpha > 0)
                {
                    a = alpha;
                }
            }

            src[i] = (a << 24) + s;
        }
    }

    public static void applyAlpha(int[] src, int alpha)
    {
        // Masked to 24 bits, s never equals 0xFFFFFFFF, so each pixel gets alpha when positive,
        // else 0.
        applyAlphaKeys(src, alpha,  0xFFFFFFFF, 0xFFFFFFFF);
    }
}
