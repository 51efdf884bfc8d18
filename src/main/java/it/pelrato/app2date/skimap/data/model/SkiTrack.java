/*
 * List item for one ski track, holding its name, code, color, ordered positions and an open or
 * closed status. Its title joins code and name, and its subtitle reads the open or closed text
 * from the app context. Tracks sort by name.
 */
package it.pelrato.app2date.skimap.data.model;

import android.content.Context;

import it.pelrato.app2date.item.BasicDetailableItem;
import it.pelrato.app2date.item.ListableItem;
import it.pelrato.app2date.util.HttpUtilApp;
import it.pelrato.skimobile.R;

import java.util.List;

public class SkiTrack extends BasicDetailableItem {
	private final String _trackName, _codeNumber;
	private final int _color;
	private List<SkiMapPosition> _positions;
	public static final int STATUS_ACTIVE = 1;
	public static final int STATUS_CLOSED = 2;
	/**
	 * Any value other than STATUS_CLOSED is shown as open.
	 */
	private int status = STATUS_ACTIVE;
	private static final long serialVersionUID = 0L;
	private int type;

	public SkiTrack(final String name, final String code, final int color,
			final List<SkiMapPosition> positions) {
		_positions = positions;
		_trackName = name;
		_color = color;
		_codeNumber = code;
	}

	public String getCodeNumber() {
		return _codeNumber;
	}

	public int getColor() {
		return _color;
	}

	public String getName() {
		return _trackName;
	}

	public List<SkiMapPosition> getPositions() {
		return _positions;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int map_status) {
		status = map_status;
	}

	@Override
	public String getItemTitle() {
		return _codeNumber + " - " + _trackName;
	}

	@Override
	public String getItemSubtitle() {
		Context c = HttpUtilApp.getAppContext();
		return status == STATUS_CLOSED ? c.getString(R.string.closed) : c
				.getString(R.string.open);
	}

	@Override
	public boolean isSection() {
		return false;
	}

	@Override
	public boolean isUltimate() {
		return true;
	}

	/**
	 * Only SkiTrack arguments are compared, by name; other items, or a null own name, give 0. When
	 * this name is set, the other track's name must not be null, since String.compareTo rejects
	 * null.
	 */
	@Override
	public int compareTo(ListableItem another) {
		int r = 0;
		if (another instanceof SkiTrack) {
			SkiTrack tmp = (SkiTrack) another;
			if (this.getName() != null)
				r = this.getName().compareTo(tmp.getName());

			return r;
		}
		return r;
	}

	@Override
	public String getDescription() {
		return "";
	}

	public int getType() {
		return type;
	}

	public void setType(int _type) {
		type = _type;
	}
}
