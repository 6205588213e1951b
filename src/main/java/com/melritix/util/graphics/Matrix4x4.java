/*
 * Holds a 4x4 transform as 16 doubles in column-major order (row r, column c lives at index c*4+r)
 * and edits it in place. Translate, Scale and the three plane rotations each build an
 * identity-based matrix and post-multiply it through MultMatrix, so every call composes with the
 * current transform rather than replacing it. Construction, Clear, CopyFrom and FillMatrix all
 * pass through MakeIdentity first, so any cell not supplied keeps its identity value. Invert
 * chains Determinant, Cofactor and Transpose to form the adjugate divided by the determinant.
 */
package com.melritix.util.graphics;

public class Matrix4x4 {
	/**
	 * Column-major storage with index = col*4 + row, so indices 12, 13 and 14 hold the translation
	 * column and 0, 5, 10 and 15 the diagonal; MultMatrix and Cofactor hard-code these 16
	 * positions.
	 */
	public double[] Cells = new double[16];

	public Matrix4x4() {
		this.MakeIdentity();
	}

	/**
	 * The arguments fill storage four per column: the first four go down column 0 (rows 0 to 3),
	 * the next four down column 1, and so on. Passing a row-major listing in reading order
	 * therefore yields its transpose.
	 */
	public Matrix4x4(
		double rowOne,
		double rowTwo,
		double rowThree,
		double rowFour,
		double colOne,
		double colTwo,
		double colThree,
		double colFour,
		double modOne,
		double modTwo,
		double modThree,
		double modFour,
		double fourOne,
		double fourTwo,
		double fourThree,
		double fourFour
	) {
		this.Cells[0] = rowOne;
		this.Cells[4] = colOne;
		this.Cells[8] = modOne;
		this.Cells[12] = fourOne;

		this.Cells[1] = rowTwo;
		this.Cells[5] = colTwo;
		this.Cells[9] = modTwo;
		this.Cells[13] = fourTwo;

		this.Cells[2] = rowThree;
		this.Cells[6] = colThree;
		this.Cells[10] = modThree;
		this.Cells[14] = fourThree;

		this.Cells[3] = rowFour;
		this.Cells[7] = colFour;
		this.Cells[11] = modFour;
		this.Cells[15] = fourFour;
	}

	public Matrix4x4(Matrix4x4 src) {
		this.CopyFrom(src);
	}

	public Matrix4x4(double[] vals) {
		this.FillMatrix(vals);
	}

	/**
	 * Resets to identity before copying, so a null src leaves an identity matrix instead of the
	 * previous values; the copy length comes from src.Cells.
	 */
	public void CopyFrom(Matrix4x4 src) {
		this.Clear();
		if (src != null) {
			System.arraycopy(src.Cells, 0, this.Cells, 0, src.Cells.length);
		}
	}

	public void Clear() {
		this.Clear(true);
	}

	/**
	 * Resets to identity, not to zeros; the value of complete does not change the result.
	 */
	public void Clear(boolean complete) {
		this.MakeIdentity();
	}

	/**
	 * Emits every cell in column-major storage order as one comma-joined string value, each with
	 * two decimals in the default locale, e.g. the identity gives
	 * {"Cells":"1.00,0.00,0.00,0.00,0.00,1.00,..."}.
	 */
	public String ToJSONString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{");

		sb.append("\"Cells\":\"");
		for (int i = 0; i < this.Cells.length; i++) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append(String.format("%1.2f", this.Cells[i]));
		}
		sb.append("\"");

		sb.append("}");
		return sb.toString();
	}

	/**
	 * Compares exactly, so a matrix rotated by 360 degrees fails this test because sin(2*pi) comes
	 * back as about -2.4e-16 rather than 0. Diagonal positions are those where i/4 equals i%4,
	 * i.e. 0, 5, 10 and 15.
	 */
	public Boolean IsIdentity() {
		boolean rv = true;

		for (int i = 0; i < this.Cells.length; i++) {
			if ((i / 4) == (i % 4)) {
				if (this.Cells[i] != 1.0d) {
					rv = false;
					break;
				}
			}
			else {
				if (this.Cells[i] != 0.0d) {
					rv = false;
					break;
				}
			}
		}

		return rv;
	}

	/**
	 * <p><b>Description:</b> Sets the matix to an identity state</p>
	 */
	public void MakeIdentity() {
		for (int i = 0; i < this.Cells.length; i++) {
			// i/4 == i%4 picks the diagonal; e.g. i = 10 gives 2 == 2 and so 1.0, while i = 6
			// gives 1 vs 2 and so 0.0.
			this.Cells[i] = ((i / 4) == (i % 4)) ? 1.0d : 0.0d;
		}
	}

	/**
	 * Exact element-by-element comparison; a null src yields false, and -0.0 matches 0.0 because
	 * == treats them as equal.
	 */
	public boolean Equals(Matrix4x4 src) {
		boolean rv = false;

		if (src != null) {
			rv = true;

			for (int i = 0; i < this.Cells.length; i++) {
				if (this.Cells[i] != src.Cells[i]) {
					rv = false;
					break;
				}
			}
		}

		return rv;
	}

	/**
	 * Puts the offsets in column 3 (cells 12 to 14) of an identity matrix and post-multiplies, so
	 * the move happens in the frame of the current transform: after Scale(2,2,2), Translate(1,0,0)
	 * shifts points by 2 units in x.
	 */
	public void Translate(double dx, double dy, double dz) {
		Matrix4x4 tMat = new Matrix4x4();

		tMat.SetCell(0, 3, dx);
		tMat.SetCell(1, 3, dy);
		tMat.SetCell(2, 3, dz);

		this.MultMatrix(tMat);
	}

	/**
	 * <p><b>Description:</b> Multiplies the current matrix by the passed matrix, i.e. -- <code>this.MultMatrix() = this * rhs</code></p>
	 * @param rhs
	 */
	public void MultMatrix(Matrix4x4 rhs) {
		// A null rhs leaves the matrix unchanged. Entry mOut[c*4+r] is row r of this dotted with
		// column c of rhs, e.g. mOut[4] is row 0 of this times column 1 of rhs. Results go into a
		// temporary array because each entry reads cells that in-place writes would already have
		// overwritten.
		if (rhs != null) {
			double[] mOut = {
				this.Cells[0] * rhs.Cells[0] + this.Cells[4] * rhs.Cells[1] + this.Cells[8] * rhs.Cells[2] + this.Cells[12] * rhs.Cells[3],
				this.Cells[1] * rhs.Cells[0] + this.Cells[5] * rhs.Cells[1] + this.Cells[9] * rhs.Cells[2] + this.Cells[13] * rhs.Cells[3],
				this.Cells[2] * rhs.Cells[0] + this.Cells[6] * rhs.Cells[1] + this.Cells[10] * rhs.Cells[2] + this.Cells[14] * rhs.Cells[3],
				this.Cells[3] * rhs.Cells[0] + this.Cells[7] * rhs.Cells[1] + this.Cells[11] * rhs.Cells[2] + this.Cells[15] * rhs.Cells[3],
				this.Cells[0] * rhs.Cells[4] + this.Cells[4] * rhs.Cells[5] + this.Cells[8] * rhs.Cells[6] + this.Cells[12] * rhs.Cells[7],
				this.Cells[1] * rhs.Cells[4] + this.Cells[5] * rhs.Cells[5] + this.Cells[9] * rhs.Cells[6] + this.Cells[13] * rhs.Cells[7],
				this.Cells[2] * rhs.Cells[4] + this.Cells[6] * rhs.Cells[5] + this.Cells[10] * rhs.Cells[6] + this.Cells[14] * rhs.Cells[7],
				this.Cells[3] * rhs.Cells[4] + this.Cells[7] * rhs.Cells[5] + this.Cells[11] * rhs.Cells[6] + this.Cells[15] * rhs.Cells[7],
				this.Cells[0] * rhs.Cells[8] + this.Cells[4] * rhs.Cells[9] + this.Cells[8] * rhs.Cells[10] + this.Cells[12] * rhs.Cells[11],
				this.Cells[1] * rhs.Cells[8] + this.Cells[5] * rhs.Cells[9] + this.Cells[9] * rhs.Cells[10] + this.Cells[13] * rhs.Cells[11],
				this.Cells[2] * rhs.Cells[8] + this.Cells[6] * rhs.Cells[9] + this.Cells[10] * rhs.Cells[10] + this.Cells[14] * rhs.Cells[11],
				this.Cells[3] * rhs.Cells[8] + this.Cells[7] * rhs.Cells[9] + this.Cells[11] * rhs.Cells[10] + this.Cells[15] * rhs.Cells[11],
				this.Cells[0] * rhs.Cells[12] + this.Cells[4] * rhs.Cells[13] + this.Cells[8] * rhs.Cells[14] + this.Cells[12] * rhs.Cells[15],
				this.Cells[1] * rhs.Cells[12] + this.Cells[5] * rhs.Cells[13] + this.Cells[9] * rhs.Cells[14] + this.Cells[13] * rhs.Cells[15],
				this.Cells[2] * rhs.Cells[12] + this.Cells[6] * rhs.Cells[13] + this.Cells[10] * rhs.Cells[14] + this.Cells[14] * rhs.Cells[15],
				this.Cells[3] * rhs.Cells[12] + this.Cells[7] * rhs.Cells[13] + this.Cells[11] * rhs.Cells[14] + this.Cells[15] * rhs.Cells[15]
			};

			this.FillMatrix(mOut);
		}
	}

	/**
	 * <p><b>Description:</b> Rotates about the <code>z</code> axis</p>
	 * <p><b>Assumption:</b> <code>thetaDeg</code> assumed to be in degrees -- conversion to radians handled within method. Also, this assumes <b>LEFT-HANDED</b> coordinate system -- pass <code>True</code> for option <code>rightHanded</code> for <b>RIGHT-HANDED</b> rotation</p>
	 * @param thetaDeg
	 */
	public void RotateXYPlane(double thetaDeg) {
		this.RotateXYPlane(thetaDeg, false);
	}

	/**
	 * <p><b>Description:</b> Rotates about the <code>z</code> axis</p>
	 * <p><b>Assumption:</b> <code>thetaDeg</code> assumed to be in degrees -- conversion to radians handled within method</p>
	 * @param thetaDeg
	 * @param  rightHanded
	 */
	public void RotateXYPlane(double thetaDeg, boolean rightHanded) {
		Matrix4x4 tMat = new Matrix4x4();
		// Degrees to radians; e.g. 90 gives pi/2, where Math.cos returns about 6.1e-17 instead of
		// 0, so rotated values are not exact.
		double thetaRad = (Math.PI * thetaDeg / 180.0d);

		// The branches differ only in the sign of the sine terms; with column vectors, the default
		// branch at 90 degrees sends (1,0,0) to about (0,1,0), while rightHanded sends it to about
		// (0,-1,0).
		if (rightHanded) {
			tMat.SetCell(0, 0, Math.cos(thetaRad));
			tMat.SetCell(0, 1, Math.sin(thetaRad));
			tMat.SetCell(0, 2, 0.0d);
			tMat.SetCell(0, 3, 0.0d);

			tMat.SetCell(1, 0, -Math.sin(thetaRad));
			tMat.SetCell(1, 1, Math.cos(thetaRad));
			tMat.SetCell(1, 2, 0.0d);
			tMat.SetCell(1, 3, 0.0d);

			tMat.SetCell(2, 0, 0.0d);
			tMat.SetCell(2, 1, 0.0d);
			tMat.SetCell(2, 2, 1.0d);
			tMat.SetCell(2, 3, 0.0d);

			tMat.SetCell(3, 0, 0.0d);
			tMat.SetCell(3, 1, 0.0d);
			tMat.SetCell(3, 2, 0.0d);
			tMat.SetCell(3, 3, 1.0d);
		}
		else {
			tMat.SetCell(0, 0, Math.cos(thetaRad));
			tMat.SetCell(0, 1, -Math.sin(thetaRad));
			tMat.SetCell(0, 2, 0.0d);
			tMat.SetCell(0, 3, 0.0d);

			tMat.SetCell(1, 0, Math.sin(thetaRad));
			tMat.SetCell(1, 1, Math.cos(thetaRad));
			tMat.SetCell(1, 2, 0.0d);
			tMat.SetCell(1, 3, 0.0d);

			tMat.SetCell(2, 0, 0.0d);
			tMat.SetCell(2, 1, 0.0d);
			tMat.SetCell(2, 2, 1.0d);
			tMat.SetCell(2, 3, 0.0d);

			tMat.SetCell(3, 0, 0.0d);
			tMat.SetCell(3, 1, 0.0d);
			tMat.SetCell(3, 2, 0.0d);
			tMat.SetCell(3, 3, 1.0d);
		}

		this.MultMatrix(tMat);
	}

	/**
	 * <p><b>Description:</b> Rotates about the <code>y</code> axis</p>
	 * <p>
	 *     <b>Assumption:</b> <code>thetaDeg</code> assumed to be in degrees -- conversion to radians handled
	 *     within method. Also, this assumes <b>LEFT-HANDED</b> coordinate system (i.e. counter-clockwise)
	 * </p>
	 * <p>
	 * 	<b>NOTE:</b> -- pass <code>True</code> for option <code>rightHanded</code> for <b>RIGHT-HANDED</b> rotation
	 *     (i.e. clockwise)
	 * </p>
	 * @param thetaDeg
	 */
	public void RotateXZPlane(double thetaDeg) {
		this.RotateXZPlane(thetaDeg, false);
	}

	/**
	 * <p><b>Description:</b> Rotates about the <code>y</code> axis</p>
	 * <p>
	 *     <b>Assumption:</b> <code>thetaDeg</code> assumed to be in degrees -- conversion to radians handled
	 *     within method
	 * </p>
	 * @param 	thetaDeg
	 * @param 	rightHanded
	 */
	public void RotateXZPlane(double thetaDeg, boolean rightHanded) {
		Matrix4x4 tMat 		= new Matrix4x4();
		double thetaRad	= (Math.PI * thetaDeg / 180.0d);

		// rightHanded puts -sin at row 0, column 2 and +sin at row 2, column 0, and the default
		// branch swaps those signs, so at 90 degrees the default sends (1,0,0) to about (0,0,-1)
		// and rightHanded sends it to about (0,0,1).
		if (rightHanded) {
			tMat.SetCell(0, 0, Math.cos(thetaRad));
			tMat.SetCell(0, 1, 0.0d);
			tMat.SetCell(0, 2, -Math.sin(thetaRad));
			tMat.SetCell(0, 3, 0.0d);

			tMat.SetCell(1, 0, 0.0d);
			tMat.SetCell(1, 1, 1.0d);
			tMat.SetCell(1, 2, 0.0d);
			tMat.SetCell(1, 3, 0.0d);

			tMat.SetCell(2, 0, Math.sin(thetaRad));
			tMat.SetCell(2, 1, 0.0d);
			tMat.SetCell(2, 2, Math.cos(thetaRad));
			tMat.SetCell(2, 3, 0.0d);

			tMat.SetCell(3, 0, 0.0d);
			tMat.SetCell(3, 1, 0.0d);
			tMat.SetCell(3, 2, 0.0d);
			tMat.SetCell(3, 3, 1.0d);
		}
		else {
			tMat.SetCell(0, 0, Math.cos(thetaRad));
			tMat.SetCell(0, 1, 0.0d);
			tMat.SetCell(0, 2, Math.sin(thetaRad));

			tMat.SetCell(0, 3, 0.0d);

			tMat.SetCell(1, 0, 0.0d);
			tMat.SetCell(1, 1, 1.0d);
			tMat.SetCell(1, 2, 0.0d);
			tMat.SetCell(1, 3, 0.0d);

			tMat.SetCell(2, 0, -Math.sin(thetaRad));
			tMat.SetCell(2, 1, 0.0d);
			tMat.SetCell(2, 2, Math.cos(thetaRad));
			tMat.SetCell(2, 3, 0.0d);

			tMat.SetCell(3, 0, 0.0d);
			tMat.SetCell(3, 1, 0.0d);
			tMat.SetCell(3, 2, 0.0d);
			tMat.SetCell(3, 3, 1.0d);
		}

		this.MultMatrix(tMat);
	}

	public void RotateYZPlane(double thetaDeg) {
		this.RotateYZPlane(thetaDeg, false);
	}

	public void RotateYZPlane(double thetaDeg, boolean rightHanded) {
		Matrix4x4 tMat		= new Matrix4x4();
		double thetaRad 	= (Math.PI * thetaDeg / 180.0d);

		// Row 0 and column 0 stay as identity so x is untouched; at 90 degrees rightHanded sends
		// (0,1,0) to about (0,0,-1), and the default branch sends it to about (0,0,1).
		if (rightHanded) {
			tMat.SetCell(0, 0, 1.0d);
			tMat.SetCell(0, 1, 0.0d);
			tMat.SetCell(0, 2, 0.0d);
			tMat.SetCell(0, 3, 0.0d);

			tMat.SetCell(1, 0, 0.0d);
			tMat.SetCell(1, 1, Math.cos(thetaRad));

			tMat.SetCell(1, 2, Math.sin(thetaRad));
			tMat.SetCell(1, 3, 0.0d);

			tMat.SetCell(2, 0, 0.0d);
			tMat.SetCell(2, 1, -Math.sin(thetaRad));
			tMat.SetCell(2, 2, Math.cos(thetaRad));
			tMat.SetCell(2, 3, 0.0d);

			tMat.SetCell(3, 0, 0.0d);
			tMat.SetCell(3, 1, 0.0d);
			tMat.SetCell(3, 2, 0.0d);
			tMat.SetCell(3, 3, 1.0d);
		}
		else {
			tMat.SetCell(0, 0, 1.0d);
			tMat.SetCell(0, 1, 0.0d);
			tMat.SetCell(0, 2, 0.0d);
			tMat.SetCell(0, 3, 0.0d);

			tMat.SetCell(1, 0, 0.0d);
			tMat.SetCell(1, 1, Math.cos(thetaRad));
			tMat.SetCell(1, 2, -Math.sin(thetaRad));

			tMat.SetCell(1, 3, 0.0d);

			tMat.SetCell(2, 0, 0.0d);
			tMat.SetCell(2, 1, Math.sin(thetaRad));
			tMat.SetCell(2, 2, Math.cos(thetaRad));
			tMat.SetCell(2, 3, 0.0d);

			tMat.SetCell(3, 0, 0.0d);
			tMat.SetCell(3, 1, 0.0d);
			tMat.SetCell(3, 2, 0.0d);
			tMat.SetCell(3, 3, 1.0d);
		}

		this.MultMatrix(tMat);
	}

	/**
	 * Only the three diagonal cells change and cell 15 stays 1; a zero factor zeroes a whole
	 * column, so Determinant then returns exactly 0 and Invert returns false.
	 */
	public void Scale(double sx, double sy, double sz) {
		Matrix4x4 tMat = new Matrix4x4();

		tMat.SetCell(0, 0, sx);
		tMat.SetCell(1, 1, sy);
		tMat.SetCell(2, 2, sz);

		this.MultMatrix(tMat);
	}

	/**
	 * Values are read in column-major storage order. A shorter array fills only the leading cells
	 * and the rest keep identity values, entries past 16 are ignored, and null gives identity;
	 * e.g. {2,0,0,0} changes only cell 0, giving diag(2,1,1,1).
	 */
	public void FillMatrix(double[] src) {
		this.MakeIdentity();

		if (src != null) {
			for (int i = 0; i < this.Cells.length; i++) {
				if (i < src.length) {
					this.Cells[i] = src[i];
				}
			}
		}
	}

	public void SetCell(int rowIdx, int colIdx, double v) {
		// Row and column wrap modulo 4 before indexing, so (5, 1) reaches row 1, column 1 at index
		// 5, and (2, 3) maps to index 14.
		this.Cells[((colIdx % 4) * 4) + (rowIdx % 4)] = v;
	}

	public double GetCell(int rowIdx, int colIdx) {
		return this.Cells[((colIdx % 4) * 4) + (rowIdx % 4)];
	}

	/**
	 * Returns false and leaves the matrix untouched when the determinant is exactly 0; a tiny
	 * nonzero determinant still inverts. The determinant is taken before Cofactor overwrites the
	 * cells, then the transposed cofactors (the adjugate) are scaled by 1/det. E.g. diag(2,2,2,1)
	 * has det 8 and cofactors diag(4,4,4,8), which scale to diag(0.5,0.5,0.5,1).
	 */
	public boolean Invert() {
		boolean rv = false;

		double det = this.Determinant();
		if (det != 0.0d) 
		{
			rv 			= true;
			double iDet = 1.0d / det;
	
			this.Cofactor();
			this.Transpose();
	
			for (int i = 0; i < this.Cells.length; i++) {
				this.Cells[i] = (this.Cells[i] * iDet);
			}
		}

		return rv;
	}

	/**
	 * <p><b>Description:</b> Replaces <code>this</code> with its cofactor matrix</p>
	 */
	public void Cofactor() {
		// Each m3[i] gathers the nine cells outside column i/4 and row i%4, e.g. m3[0] skips
		// indices 0 to 3 and 4, 8, 12. All sixteen minors are built before any cell is written,
		// because the loop below overwrites the very cells they read.
		Matrix3x3[] m3	= new Matrix3x3[16];
		
		m3[0] = new Matrix3x3(this.Cells[5], this.Cells[6], this.Cells[7], this.Cells[9], this.Cells[10], this.Cells[11], this.Cells[13], this.Cells[14], this.Cells[15]);
		m3[1] = new Matrix3x3(this.Cells[4], this.Cells[6], this.Cells[7], this.Cells[8], this.Cells[10], this.Cells[11], this.Cells[12], this.Cells[14], this.Cells[15]);
		m3[2] = new Matrix3x3(this.Cells[4], this.Cells[5], this.Cells[7], this.Cells[8], this.Cells[9], this.Cells[11], this.Cells[12], this.Cells[13], this.Cells[15]);
		m3[3] = new Matrix3x3(this.Cells[4], this.Cells[5], this.Cells[6], this.Cells[8], this.Cells[9], this.Cells[10], this.Cells[12], this.Cells[13], this.Cells[14]);
		m3[4] = new Matrix3x3(this.Cells[1], this.Cells[2], this.Cells[3], this.Cells[9], this.Cells[10], this.Cells[11], this.Cells[13], this.Cells[14], this.Cells[15]);
		m3[5] = new Matrix3x3(this.Cells[0], this.Cells[2], this.Cells[3], this.Cells[8], this.Cells[10], this.Cells[11], this.Cells[12], this.Cells[14], this.Cells[15]);
		m3[6] = new Matrix3x3(this.Cells[0], this.Cells[1], this.Cells[3], this.Cells[8], this.Cells[9], this.Cells[11], this.Cells[12], this.Cells[13], this.Cells[15]);
		m3[7] = new Matrix3x3(this.Cells[0], this.Cells[1], this.Cells[2], this.Cells[8], this.Cells[9], this.Cells[10], this.Cells[12], this.Cells[13], this.Cells[14]);
		m3[8] = new Matrix3x3(this.Cells[1], this.Cells[2], this.Cells[3], this.Cells[5], this.Cells[6], this.Cells[7], this.Cells[13], this.Cells[14], this.Cells[15]);
		m3[9] = new Matrix3x3(this.Cells[0], this.Cells[2], this.Cells[3], this.Cells[4], this.Cells[6], this.Cells[7], this.Cells[12], this.Cells[14], this.Cells[15]);
		m3[10] = new Matrix3x3(this.Cells[0], this.Cells[1], this.Cells[3], this.Cells[4], this.Cells[5], this.Cells[7], this.Cells[12], this.Cells[13], this.Cells[15]);
		m3[11] = new Matrix3x3(this.Cells[0], this.Cells[1], this.Cells[2], this.Cells[4], this.Cells[5], this.Cells[6], this.Cells[12], this.Cells[13], this.Cells[14]);
		m3[12] = new Matrix3x3(this.Cells[1], this.Cells[2], this.Cells[3], this.Cells[5], this.Cells[6], this.Cells[7], this.Cells[9], this.Cells[10], this.Cells[11]);
		m3[13] = new Matrix3x3(this.Cells[0], this.Cells[2], this.Cells[3], this.Cells[4], this.Cells[6], this.Cells[7], this.Cells[8], this.Cells[10], this.Cells[11]);
		m3[14] = new Matrix3x3(this.Cells[0], this.Cells[1], this.Cells[3], this.Cells[4], this.Cells[5], this.Cells[7], this.Cells[8], this.Cells[9], this.Cells[11]);
		m3[15] = new Matrix3x3(this.Cells[0], this.Cells[1], this.Cells[2], this.Cells[4], this.Cells[5], this.Cells[6], this.Cells[8], this.Cells[9], this.Cells[10]);

		for (int i = 0; i < 16; i++) {
			// Checkerboard sign: + where row plus column is even, e.g. index 1 (row 1, column 0)
			// gets -1.
			double d = (((i / 4) + (i % 4)) % 2) == 0 ? 1.0d : -1.0d;
			this.Cells[i] = d * m3[i].Determinant();
		}
	}

	/**
	 * <p><b>Description:</b> Computes the matrix's determinant</p>
	 */
	public double Determinant() {
		// Laplace expansion over the first two rows: s0 to s5 are the 2x2 minors of rows 0 and 1
		// on column pairs (0,1), (0,2), (0,3), (1,2), (1,3) and (2,3), and c5 down to c0 are the
		// minors of rows 2 and 3 on the complementary columns, so s0 pairs with c5, s1 with c4 and
		// so on.
		double s0 = this.GetCell(0, 0) * this.GetCell(1, 1) - this.GetCell(1, 0) * this.GetCell(0, 1);
		double s1 = this.GetCell(0, 0) * this.GetCell(1, 2) - this.GetCell(1, 0) * this.GetCell(0, 2);
		double s2 = this.GetCell(0, 0) * this.GetCell(1, 3) - this.GetCell(1, 0) * this.GetCell(0, 3);
		double s3 = this.GetCell(0, 1) * this.GetCell(1, 2) - this.GetCell(1, 1) * this.GetCell(0, 2);
		double s4 = this.GetCell(0, 1) * this.GetCell(1, 3) - this.GetCell(1, 1) * this.GetCell(0, 3);
		double s5 = this.GetCell(0, 2) * this.GetCell(1, 3) - this.GetCell(1, 2) * this.GetCell(0, 3);

		double c5 = this.GetCell(2, 2) * this.GetCell(3, 3) - this.GetCell(3, 2) * this.GetCell(2, 3);
		double c4 = this.GetCell(2, 1) * this.GetCell(3, 3) - this.GetCell(3, 1) * this.GetCell(2, 3);
		double c3 = this.GetCell(2, 1) * this.GetCell(3, 2) - this.GetCell(3, 1) * this.GetCell(2, 2);
		double c2 = this.GetCell(2, 0) * this.GetCell(3, 3) - this.GetCell(3, 0) * this.GetCell(2, 3);
		double c1 = this.GetCell(2, 0) * this.GetCell(3, 2) - this.GetCell(3, 0) * this.GetCell(2, 2);
		double c0 = this.GetCell(2, 0) * this.GetCell(3, 1) - this.GetCell(3, 0) * this.GetCell(2, 1);

		// The signs follow the column pairs: determinant = s0c5 - s1c4 + s2c3 + s3c2 - s4c1 +
		// s5c0. For identity after Scale(2,3,4), s0 = 6 and c5 = 4 while the other products are 0,
		// giving 24.
		double lhs = (s0 * c5) + (s2 * c3) + (s3 * c2) + (s5 * c0);

		double rhs = (s1 * c4) + (s4 * c1);

		return lhs - rhs;
	}

	/**
	 * <p><b>Description:</b> Transposes <code>this</code> in place</p>
	 */
	public void Transpose() {
		// Visits only the six below-diagonal cells (i > j) and swaps each with its mirror, so each
		// pair is swapped exactly once; looping over all cells would swap every pair back.
		for (int i = 1; i < 4; i++) {
			for (int j = 0; j < i; j++) {
				double tVal = this.GetCell(i, j);
				this.SetCell(i, j, this.GetCell(j, i));
				this.SetCell(j, i, tVal);
			}
		}
	}

}
