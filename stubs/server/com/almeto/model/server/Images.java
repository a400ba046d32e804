/*
 * Part of the backend stand-in (see ModelServer): the pictures the server makes itself, a model
 * card laid out from the uploaded pictures and the still shown for a video (no video decoding
 * here, so a plain dark frame with a play mark).
 */
package com.almeto.model.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

final class Images {
	private static final int CELL_W = 240, CELL_H = 320, GAP = 8;

	static {
		if (System.getProperty("java.awt.headless") == null) {
			System.setProperty("java.awt.headless", "true");
		}
	}

	private Images() {
	}

	/** The pictures in a grid of two columns (three from seven on); unreadable ones stay grey. */
	static byte[] card(List<Path> pictures) throws IOException {
		int columns = pictures.size() > 6 ? 3 : Math.min(2, pictures.size());
		int rows = (pictures.size() + columns - 1) / columns;
		BufferedImage card = new BufferedImage(GAP + columns * (CELL_W + GAP), GAP + rows * (CELL_H + GAP),
				BufferedImage.TYPE_INT_RGB);
		Graphics2D g = card.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, card.getWidth(), card.getHeight());
		for (int i = 0; i < pictures.size(); i++) {
			int x = GAP + (i % columns) * (CELL_W + GAP), y = GAP + (i / columns) * (CELL_H + GAP);
			BufferedImage picture = null;
			try {
				picture = pictures.get(i) == null ? null : ImageIO.read(pictures.get(i).toFile());
			} catch (IOException e) {
				// drawn as an empty cell
			}
			if (picture == null) {
				g.setColor(Color.LIGHT_GRAY);
				g.fillRect(x, y, CELL_W, CELL_H);
			} else {
				g.drawImage(picture, x, y, CELL_W, CELL_H, null);
			}
		}
		g.dispose();
		return encode(card, "png");
	}

	static byte[] videoFrame() throws IOException {
		BufferedImage frame = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = frame.createGraphics();
		g.setColor(Color.DARK_GRAY);
		g.fillRect(0, 0, 320, 240);
		g.setColor(Color.WHITE);
		g.fillPolygon(new int[] { 140, 140, 190 }, new int[] { 95, 145, 120 }, 3);
		g.dispose();
		return encode(frame, "jpg");
	}

	private static byte[] encode(BufferedImage image, String format) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, format, out);
		return out.toByteArray();
	}
}
