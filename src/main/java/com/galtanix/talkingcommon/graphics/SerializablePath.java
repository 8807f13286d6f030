package com.galtanix.talkingcommon.graphics;

import android.graphics.Path;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * A path that keeps its moveTo and quadTo calls, so that it comes back whole after
 * deserialization and can be rescaled.
 */
public class SerializablePath extends Path implements Serializable {
	private static final long serialVersionUID = 1L;

	// Each entry is {x, y} for moveTo or {x1, y1, x2, y2} for quadTo.
	private ArrayList<float[]> ops = new ArrayList<float[]>();

	public SerializablePath() {
	}

	public SerializablePath(SerializablePath source) {
		for (float[] op : source.ops) {
			ops.add(op.clone());
		}
		// The Path base holds nothing from the source, so the copied ops are replayed into it.
		replay();
	}

	@Override
	public void moveTo(float x, float y) {
		ops.add(new float[] { x, y });
		super.moveTo(x, y);
	}

	@Override
	public void quadTo(float x1, float y1, float x2, float y2) {
		ops.add(new float[] { x1, y1, x2, y2 });
		super.quadTo(x1, y1, x2, y2);
	}

	@Override
	public void reset() {
		ops.clear();
		super.reset();
	}

	public void rescale(float scale) {
		for (float[] op : ops) {
			for (int i = 0; i < op.length; i++) {
				// Scales every stored point in place, then rebuilds. For example, scale 1.5 moves
				// (20, 20) to (30, 30).
				op[i] *= scale;
			}
		}
		replay();
	}

	private void replay() {
		// These are super calls, so the replay does not add the ops to the list a second time.
		super.reset();
		for (float[] op : ops) {
			if (op.length == 2) {
				super.moveTo(op[0], op[1]);
			} else {
				super.quadTo(op[0], op[1], op[2], op[3]);
			}
		}
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		// Only ops is read back, so the drawable path is rebuilt from it.
		replay();
	}
}
