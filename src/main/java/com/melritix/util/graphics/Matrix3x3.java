/*
 * Holds a 3x3 matrix of doubles in column-major order, so cell (row, col) lives at
 * Cells[col*3+row], and GetCell/SetCell reduce both indices modulo 3 before mapping. All
 * operations mutate the matrix in place. Invert depends on the other methods in sequence: it reads
 * the determinant before anything changes, replaces each cell with its signed 2x2 minor via
 * Cofactor (which relies on Matrix2x2.Determinant), transposes to get the adjugate, then scales by
 * 1/det.
 */
package com.melritix.util.graphics;

/**
 * FILENAME: 	Matrix3x3.java
 * 
 * 3x3 Matrix
 * [0,3,6]
 * [1,4,7]
 * [2,5,8]
 */
public class Matrix3x3
{
	public double[] Cells = new double[9];
	
	/* constructors */
	public Matrix3x3() { MakeIdentity(); }
	public Matrix3x3(double v0, double v1, double v2, double v3, double v4, double v5, double v6, double v7, double v8)
	{ 
		Cells[0] = v0; Cells[3] = v3; Cells[6] = v6;
		Cells[1] = v1; Cells[4] = v4; Cells[7] = v7;
		Cells[2] = v2; Cells[5] = v5; Cells[8] = v8;
	}
	public Matrix3x3(Matrix3x3 src) { CopyFrom(src); }
	public Matrix3x3(double[] src) { FillMatrix(src); }
	
	/* public methods */
	public void CopyFrom(Matrix3x3 src)
	{
		Clear();
		if (src != null)
		{
			System.arraycopy(src.Cells, 0, Cells, 0, src.Cells.length);
		}
	}
	public void Clear() { Clear(true); }
	public void Clear(boolean complete) { MakeIdentity(); }
	public String ToJSONString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("\"Cells\":[");
		for(int i=0; i<Cells.length; i++)
		{ 
			if (i > 0) { sb.append(","); }
			sb.append(String.format("%1.2f", Cells[i]));
		}
		sb.append("]");
		sb.append("}");
		return sb.toString();
	}
	public boolean IsIdentity()
	{
		for(int i=0; i<Cells.length; i++)
		{
			if ((i/3) == (i%3))
			{
				if (Cells[i] != 1D) { return false; }
			}
			else
			{
				if (Cells[i] != 0D) { return false; }
			}
		}
		return true;
	}
	public void MakeIdentity()
	{
		for(int i=0; i<Cells.length; i++)
		{
			Cells[i] = ((i/3) == (i%3) ? 1D : 0D);
		}
	}
	public boolean Equals(Matrix3x3 src)
	{
		if (src != null)
		{
			for (int i=0; i<Cells.length; i++)
			{
				if (Cells[i] != src.Cells[i]) { return false; }
			}
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public void MultMatrix(Matrix3x3 rhs)
	{
		if (rhs != null)
		{
			// Output is this×rhs with this on the left; the whole result is built before
			// FillMatrix overwrites the cells, since each output reads a full row of the current
			// matrix.
			double[] mOut =
			{
				Cells[0] * rhs.Cells[0]  +  Cells[3] * rhs.Cells[1]  +  Cells[6] * rhs.Cells[2],
				Cells[1] * rhs.Cells[0]  +  Cells[4] * rhs.Cells[1]  +  Cells[7] * rhs.Cells[2],
				Cells[2] * rhs.Cells[0]  +  Cells[5] * rhs.Cells[1]  +  Cells[8] * rhs.Cells[2],
				
				Cells[0] * rhs.Cells[3]  +  Cells[3] * rhs.Cells[4]  +  Cells[6] * rhs.Cells[5],
				Cells[1] * rhs.Cells[3]  +  Cells[4] * rhs.Cells[4]  +  Cells[7] * rhs.Cells[5],
				Cells[2] * rhs.Cells[3]  +  Cells[5] * rhs.Cells[4]  +  Cells[8] * rhs.Cells[5],
				
				Cells[0] * rhs.Cells[6]  +  Cells[3] * rhs.Cells[7]  +  Cells[6] * rhs.Cells[8],
				Cells[1] * rhs.Cells[6]  +  Cells[4] * rhs.Cells[7]  +  Cells[7] * rhs.Cells[8],
				Cells[2] * rhs.Cells[6]  +  Cells[5] * rhs.Cells[7]  +  Cells[8] * rhs.Cells[8]
			};
		
			FillMatrix(mOut);
		}
	}

	public void FillMatrix(double[] src)
	{
		// Identity first, so cells beyond a short source keep identity values and extra source
		// entries are ignored.
		MakeIdentity();
		if (src != null)
		{
			for (int i=0; i<Cells.length && i<src.length; i++)
			{
				Cells[i] = src[i];
			}
		}
	}
	
	public void SetCell(int rowIdx, int colIdx, double v)
	{
		Cells[(colIdx%3)*3 + (rowIdx%3)] = v;
	}
	
	public double GetCell(int rowIdx, int colIdx)
	{
		return Cells[(colIdx%3)*3 + (rowIdx%3)];
	}

	public boolean Invert()
	{
		double det = Determinant();
		if (det != 0D)
		{
			// Example: diag(2,4,5) has det 40; its cofactors are 20, 10 and 8 on the diagonal and
			// 0 elsewhere, so the result is diag(0.5,0.25,0.2). A zero determinant returns false
			// and leaves the matrix untouched.
			double iDet = (1D / det);

			Cofactor();
			Transpose();

			for (int i=0; i<Cells.length; i++) { Cells[i] = (Cells[i] * iDet); }

			return true;
		}
		else
		{
			/* has no inverse */
			return false;
		}
	}

	public void Cofactor()
	{
		Matrix2x2[] m2;
		
		// All nine minors are taken from the original cells before any cell is overwritten; entry
		// i drops column i/3 and row i%3, e.g. entry 0 keeps cells 4,5,7,8.
		m2 = new Matrix2x2[]
		{
			new Matrix2x2(Cells[4],Cells[5], Cells[7],Cells[8]),
			new Matrix2x2(Cells[3],Cells[5], Cells[6],Cells[8]),
			new Matrix2x2(Cells[3],Cells[4], Cells[6],Cells[7]),
			
			new Matrix2x2(Cells[1],Cells[2], Cells[7],Cells[8]),
			new Matrix2x2(Cells[0],Cells[2], Cells[6],Cells[8]),
			new Matrix2x2(Cells[0],Cells[1], Cells[6],Cells[7]),
			
			new Matrix2x2(Cells[1],Cells[2], Cells[4],Cells[5]),
			new Matrix2x2(Cells[0],Cells[2], Cells[3],Cells[5]),
			new Matrix2x2(Cells[0],Cells[1], Cells[3],Cells[4]),
		};
		
		for(int i=0; i<Cells.length; i++)
		{
			// The sign is + when row+column is even, giving the checkerboard pattern of cofactor
			// signs.
			double d = ((1D * ((i/3)+(i%3)) % 2D) == 0D ? 1D : -1D);
			Cells[i] = (m2[i].Determinant() * d);
		}
	}

	public double Determinant()
	{
		// Rule of Sarrus: the three down-right diagonal products minus the three up-right ones.
		double lhs = (GetCell(0,0)*GetCell(1,1)*GetCell(2,2)  +  GetCell(0,1)*GetCell(1,2)*GetCell(2,0)  +  GetCell(0,2)*GetCell(1,0)*GetCell(2,1));
		double rhs = (GetCell(0,2)*GetCell(1,1)*GetCell(2,0)  +  GetCell(0,1)*GetCell(1,0)*GetCell(2,2)  +  GetCell(0,0)*GetCell(1,2)*GetCell(2,1));

		return (lhs-rhs);
	}

	public void Transpose()
	{
		// Swaps each below-diagonal cell with its mirror exactly once, since j only runs below i.
		for (int i=1; i<3; i++)
		{
			for (int j=0; j<i; j++)
			{
				double tVal = GetCell(i,j);
				SetCell(i,j, GetCell(j,i));
				SetCell(j,i, tVal);
			}
		}
	}
}
