/*
 * Describes an image split into square 256-pixel tiles at several zoom factors, and builds the
 * string keys that name each tile.
 */
package it.pelrato.app2date.skimap.data.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TiledPic implements Serializable {
	private static final long serialVersionUID = 0L;

	public static final int TILE_SIDE = 256;
	
	private String tag;
	private int width;
	private int height;
	private int levels;
	
	public TiledPic(String t, int w, int h, int l) {
		tag = t;
		width = w;
		height = h;
		levels = l;
	}
	
	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	public int getWidth() {
		return width;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	public int getHeight() {
		return height;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public int getLevels() {
		return levels;
	}
	public void setLevels(int levels) {
		this.levels = levels;
	}
	
	public List<String> getTilesList() {
		List<String> tileKeysList = new ArrayList<String>();
		// z takes 1, 2, 4 and 8 whatever levels holds, and integer division drops partial tiles.
		// For example, a 1024x512 image gives 8 keys at z 1, 2 keys at z 2 and none above.
		for(int z = 1; z < 9; z *= 2) {
			for(int n = 0; n < (width / TILE_SIDE / z); n++)
				for(int m = 0; m < (height / TILE_SIDE / z); m++)
					tileKeysList.add(tag + "_" + z + "_" + n + "_" + m);
		}
		
		return tileKeysList;
	}
	
    /**
     * col fills the middle part and row the last, matching n and m in getTilesList.
     */
    public String tileKey(int z, int row, int col)
    {
        return tag + "_" + z + "_" + col + "_" + row;
    }
	
}
