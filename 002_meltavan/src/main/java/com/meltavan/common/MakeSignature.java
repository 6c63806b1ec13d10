/*
 * Draws a red seal as PNG bytes on a transparent 256x191 canvas. The canvas gets a horizontal line
 * of the given number, a fixed caption, the name bent along an elliptical arc, and an oval border.
 * Each piece of text goes with its font to CreateShape, and the Shape that createStrokedShape
 * returns along a line or arc is filled with the current red colour.
 */
package com.meltavan.common;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.TextAttribute;
import java.awt.geom.Arc2D;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

import javax.imageio.ImageIO;

public class MakeSignature{
	public byte[] drawSignature(String name, String nsrsbh) throws IOException {
        int width = 256;
        int height = 191;
        BufferedImage newImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = newImage.createGraphics();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
        		RenderingHints.VALUE_ANTIALIAS_ON);

        g2d.setColor(new Color(255, 255, 255, 0));
        g2d.fillRect(0, 0, width, height);
        g2d.setColor(Color.RED);

        drawNsrsbh(nsrsbh, g2d);
        drawFpzyz(g2d);
        drawName(name, g2d);
        drawOval(g2d);
        
        g2d.dispose();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        ImageIO.write(newImage, "png", output);
        return output.toByteArray();        
	}

	private void drawNsrsbh(String nsrsbh, Graphics2D g2d) {
		Font font = new Font("Arial Narrow", Font.PLAIN, 22);
        Map<TextAttribute, Object> map = (Map<TextAttribute, Object>) font.getAttributes();
        map.put(TextAttribute.WIDTH, TextAttribute.WIDTH_CONDENSED);
        font = font.deriveFont(map);
        CreateShape createShape = new CreateShape(nsrsbh,font);
        Shape shape = createShape.createStrokedShape(new Line2D.Float(42,105,42+170,105));
        g2d.fill(shape);
		
	}
	
	private void drawFpzyz(Graphics2D g2d) {
		Font font = new Font("宋体", Font.BOLD, 26);
        Map<TextAttribute, Object> map = (Map<TextAttribute, Object>) font.getAttributes();
        map.put(TextAttribute.WIDTH, TextAttribute.WIDTH_CONDENSED);
        font = font.deriveFont(map);
        CreateShape createShape = new CreateShape("测试印章",font);
        Shape shape = createShape.createStrokedShape(new Line2D.Float(67,150,67+120,150));
        g2d.fill(shape);		
	}

	private void drawName(String name, Graphics2D g2d) {
		int count = name.length();
		int startAngle = 100;
		int roundWordSize = 19;
		
		// Names of up to 19 characters use size 26, and longer names use a larger startAngle (16
		// characters give 142). From 20 characters on, startAngle is 100 and the size shrinks: 20
		// gives 24, 23 gives 21, 24 to 27 give 20, and 28 or more give 19.
		if(count<=19){
			roundWordSize = 26;
			if(count<=14){
				startAngle = 150;
			}else if(count == 15){
				startAngle = 146;
			}else if(count == 16){
				startAngle = 142;
			}else if(count == 17){
				startAngle = 120;
			}else if(count == 18){
				startAngle = 110;
			}else if(count == 19){
				startAngle = 100;
			}
		}else if(count >= 20){
			startAngle = 100;
			if(count <= 23){
				roundWordSize = 44 - count;
			}else if(count <= 27){
				roundWordSize = 20;
			}else{
				roundWordSize = 19;
			}
		}
		
		// The arc is centred on the top of the ellipse. startAngle 150 gives start 165 and extent
		// 540-330 = 210 degrees, running clockwise from -165 to -375; startAngle 100 gives start
		// 140 and extent 260.
		float start = (float)startAngle / 2 + 90;
		float extent = 540-start*2;

		Font font = new Font("宋体", Font.BOLD, roundWordSize);
        Map<TextAttribute, Object> map = (Map<TextAttribute, Object>) font.getAttributes();
        map.put(TextAttribute.WIDTH, TextAttribute.WIDTH_CONDENSED);
        map.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_DEMIBOLD);
        font = font.deriveFont(map);
	    g2d.setFont(font);
	    FontMetrics fm = g2d.getFontMetrics();  
	    int nameHeigth = fm.getHeight();	    
	    
	    // The arc is inset by the text height plus 3 pixels on each side so the glyphs stay inside
	    // the border, and names of 28 or more characters move half a pixel further in.
	    float shapeX = nameHeigth+3;
	    if(count >= 28){
	    	shapeX = shapeX+0.5f;
	    }
        CreateShape createShape = new CreateShape(name, g2d.getFont());
        Shape shape = createShape.createStrokedShape(new Arc2D.Double(shapeX,shapeX,255-shapeX*2,190-shapeX*2, -start, -extent, Arc2D.OPEN));
        g2d.fill(shape);		
	}
	
	private void drawOval(Graphics2D g2d) {
        g2d.setStroke(new BasicStroke(8));
        g2d.setColor(Color.RED);
        int ovalX=8;
        // With the 8-pixel stroke, the oval starts at 4,4 and measures 247x182, so its outer edge
        // spans 0 to 255 across and 0 to 190 down, within the canvas.
        g2d.drawOval(ovalX/2, ovalX/2, 255-ovalX, 191-1-ovalX);		
	}
}
