package com.ralverix.hubextend.client.slots;

import com.mojang.blaze3d.systems.RenderSystem;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4587;
import net.minecraft.class_7833;

/**
 * Drawn GUI pieces — panels, glows, 9-slices, rotated sprites — taken from the
 * mod's own textures under {@code textures/gui/slots/}.
 */
@Environment(EnvType.CLIENT)
public final class SlotsTex {

	public final class_2960 loc;
	/** Source pixel size of the PNG. */
	public final int w, h;

	private SlotsTex(String name, int w, int h) {
		// Resolves to textures/gui/slots/<name>.png in the hubextend namespace.
		this.loc = class_2960.method_60655("hubextend", "textures/gui/slots/" + name + ".png");
		this.w = w;
		this.h = h;
	}

	public static SlotsTex of(String name, int w, int h) {
		return new SlotsTex(name, w, h);
	}

	/** h/w — for callers that scale by width. */
	public float aspect() { return (float) h / (float) w; }

	/** Stretch-draws the whole texture to (x, y, dw, dh) via a scaled matrix. */
	public void draw(class_332 g, float x, float y, float dw, float dh) {
		RenderSystem.enableBlend();
		class_4587 pose = g.method_51448();
		pose.method_22903();
		pose.method_46416(x, y, 0f);
		// Draws at source size, then scales the matrix, so float sizes work. A 96px texture drawn
		// at 30 scales by 0.3125.
		pose.method_22905(dw / (float) w, dh / (float) h, 1f);
		g.method_25293(loc, 0, 0, w, h, 0f, 0f, w, h, w, h);
		pose.method_22909();
	}

	/** Stretch-draws the whole texture with alpha + tint. */
	public void draw(class_332 g, float x, float y, float dw, float dh, int argb) {
		// The unsigned shift keeps alpha positive for colours with the top bit set.
		float a = ((argb >>> 24) & 0xFF) / 255f;
		float r = ((argb >> 16) & 0xFF) / 255f;
		float gg = ((argb >> 8) & 0xFF) / 255f;
		float bb = (argb & 0xFF) / 255f;
		RenderSystem.enableBlend();
		g.method_51422(r, gg, bb, a);
		draw(g, x, y, dw, dh);
		// Resets the tint so later draws are not coloured by this one.
		g.method_51422(1f, 1f, 1f, 1f);
	}

	/** Draws rotated around (cx, cy) by the given degrees about the Z axis. */
	public void drawRotated(class_332 g, float cx, float cy, float dw, float dh, float degrees, int argb) {
		class_4587 pose = g.method_51448();
		pose.method_22903();
		pose.method_46416(cx, cy, 0f);
		pose.method_22907(class_7833.field_40718.rotationDegrees(degrees));
		// Offset by half the size so the rotation turns about the centre.
		draw(g, -dw / 2f, -dh / 2f, dw, dh, argb);
		pose.method_22909();
	}

	/** Draws centered on (cx, cy). */
	public void drawCentered(class_332 g, float cx, float cy, float dw, float dh, int argb) {
		draw(g, cx - dw / 2f, cy - dh / 2f, dw, dh, argb);
	}

	/** Stretch-draws the sub-rect (u, v, uw, vh) of the PNG into (x, y, dw, dh). */
	public void drawPart(class_332 g, float x, float y, float dw, float dh,
						 float u, float v, int uw, int vh) {
		RenderSystem.enableBlend();
		class_4587 pose = g.method_51448();
		pose.method_22903();
		pose.method_46416(x, y, 0f);
		pose.method_22905(dw / (float) uw, dh / (float) vh, 1f);
		// The last two arguments are the full PNG size, so u and v are read in source pixels.
		g.method_25293(loc, 0, 0, uw, vh, u, v, uw, vh, w, h);
		pose.method_22909();
	}

	/**
	 * 9-slice: corners drawn at {@code capDraw} px from {@code capTex} px of the
	 * PNG, edges and middle stretched between them.
	 */
	public void draw9(class_332 g, float x, float y, float dw, float dh,
					  int capTex, float capDraw, int argb) {
		float a = ((argb >>> 24) & 0xFF) / 255f;
		float r = ((argb >> 16) & 0xFF) / 255f;
		float gg = ((argb >> 8) & 0xFF) / 255f;
		float bb = (argb & 0xFF) / 255f;
		RenderSystem.enableBlend();
		g.method_51422(r, gg, bb, a);

		// capTex 30 on a 96px PNG leaves a 36px middle. A 120x30 row with capDraw 8 stretches it
		// to 104x14.
		int mw = w - 2 * capTex, mh = h - 2 * capTex;
		float dmw = dw - 2 * capDraw, dmh = dh - 2 * capDraw;

		// corners
		drawPart(g, x, y, capDraw, capDraw, 0, 0, capTex, capTex);
		drawPart(g, x + dw - capDraw, y, capDraw, capDraw, w - capTex, 0, capTex, capTex);
		drawPart(g, x, y + dh - capDraw, capDraw, capDraw, 0, h - capTex, capTex, capTex);
		drawPart(g, x + dw - capDraw, y + dh - capDraw, capDraw, capDraw, w - capTex, h - capTex, capTex, capTex);

		// edges (stretched along their run)
		if (dmw > 0f) {
			drawPart(g, x + capDraw, y, dmw, capDraw, capTex, 0, mw, capTex);
			drawPart(g, x + capDraw, y + dh - capDraw, dmw, capDraw, capTex, h - capTex, mw, capTex);
		}
		if (dmh > 0f) {
			drawPart(g, x, y + capDraw, capDraw, dmh, 0, capTex, capTex, mh);
			drawPart(g, x + dw - capDraw, y + capDraw, capDraw, dmh, w - capTex, capTex, capTex, mh);
		}
		if (dmw > 0f && dmh > 0f) {
			drawPart(g, x + capDraw, y + capDraw, dmw, dmh, capTex, capTex, mw, mh);
		}
		// The tint set above applies to all nine pieces and is only reset here.
		g.method_51422(1f, 1f, 1f, 1f);
	}

	/** Switches the texture to linear filtering without mipmaps; failures are ignored. */
	public void smooth() {
		// Any failure is swallowed, leaving the texture's existing filtering.
		try {
			class_310.method_1551().method_1531().method_4619(loc)
				.method_4527(true, false);
		} catch (Throwable ignored) { }
	}
}
