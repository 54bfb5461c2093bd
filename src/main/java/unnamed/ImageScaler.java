package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageScaler
{

	// Scales by drawing one clipped source pixel per target pixel; a height of -1 keeps the aspect ratio
	public static Image scale(Image image, int targetWidth, int targetHeight)
	{
		int srcWidth = image.getWidth();
		int srcHeight = image.getHeight();
		int width = targetWidth;
		int height = targetHeight;
		if(targetHeight == -1) height = (targetWidth * srcHeight) / srcWidth;
		Image scaled = Image.createImage(width, height);
		Graphics graphics = scaled.getGraphics();
		for(int y = 0; y < height; y++)
		{
			for(int x = 0; x < width; x++)
			{
				graphics.setClip(x, y, 1, 1);
				// Each pass clips to one target pixel and shifts the source so that source column
				// x*srcWidth/width lands on x. With 100 px scaled to 50, x=10 draws source column
				// 20 at offset -10.
				graphics.drawImage(image, x - x * srcWidth / width, y - y * srcHeight / height, Graphics.TOP | Graphics.LEFT);
			}

		}

		return scaled;
	}
}
