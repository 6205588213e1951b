/*
 * Holds a 2x2 matrix of doubles in column-major order, so cell (row, col) lives at
 * Cells[col*2+row]. Every operation changes the matrix in place: MultMatrix replaces it with
 * this×rhs, and Invert takes the determinant first, then forms the adjugate through Cofactor and
 * Transpose before scaling by 1/det. Construction, Clear and FillMatrix all start from identity.
 */
package com.melritix.util.graphics;

/**
 * FILENAME: 	Matrix2x2.java
 * 
 * 2x2 Matrix
 * [0,2]
 * [1,3]
 */
public class Matrix2x2
{
	public double[] Cells = new double[4];
	
	/* constructors */
	public Matrix2x2() { MakeIdentity(); }
	public Matrix2x2(double v0, double v1, double v2, double v3)
	{ 
		Cells[0] = v0; Cells[2] = v2;
		Cells[1] = v1; Cells[3] = v3;
	}
	public Matrix2x2(Matrix2x2 src) { CopyFrom(src); }
	public Matrix2x2(double[] src) { FillMatrix(src); }
	
	/* public methods */
	public void CopyFrom(Matrix2x2 src)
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
	public Boolean IsIdentity()
	{
		for(int i=0; i<Cells.length; i++)
		{
			// Diagonal cells are where column i/2 equals row i%2, which is indices 0 and 3; the
			// comparison is exact.
			if ((i/2) == (i%2))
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
			Cells[i] = ((i/2) == (i%2) ? 1D : 0D);
		}
	}
	public boolean Equals(Matrix2x2 src)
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
	
	/**
	 * Products go into a temporary array first because each output cell reads several current
	 * cells, so passing this matrix as rhs also works.
	 */
	public void MultMatrix(Matrix2x2 rhs)
	{
		if (rhs != null)
		{
			double[] mOut =
			{
				Cells[0] * rhs.Cells[0]  +  Cells[2] * rhs.Cells[1],
				Cells[1] * rhs.Cells[0]  +  Cells[3] * rhs.Cells[1],
				
				Cells[0] * rhs.Cells[2]  +  Cells[2] * rhs.Cells[3],
				Cells[1] * rhs.Cells[2]  +  Cells[3] * rhs.Cells[3]
			};
		
			FillMatrix(mOut);
		}
	}

	public void FillMatrix(double[] src)
	{
		// Resetting first means a short source leaves later cells at identity values, e.g. {5}
		// gives [5,0,0,1].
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
		Cells[(colIdx%2)*2 + (rowIdx%2)] = v;
	}
	
	public double GetCell(int rowIdx, int colIdx)
	{
		return Cells[(colIdx%2)*2 + (rowIdx%2)];
	}

	public boolean Invert()
	{
		// Example: [[4,7],[2,6]] is stored [4,2,7,6] with det 10; Cofactor gives [6,-7,-2,4],
		// Transpose gives [6,-2,-7,4], and scaling by 0.1 yields [[0.6,-0.7],[-0.2,0.4]].
		double det = Determinant();
		if (det != 0D)
		{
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
		double[] m1;
		
		m1 = new double[]
		{
								Cells[3],						Cells[2],
								Cells[1],						Cells[0]
		};
		
		for(int i=0; i<4; i++)
		{
			// Sign is + when row+column is even, so indices 1 and 2 are negated.
			double d = ((1D * ((i/2)+(i%2)) % 2D) == 0D ? 1D : -1D);
			Cells[i] = m1[i] * d;
		}
	}

	public double Determinant()
	{
		double lhs = GetCell(0, 0)*GetCell(1, 1);
		double rhs = GetCell(0, 1)*GetCell(1, 0);

		return (lhs-rhs);
	}

	public void Transpose()
	{
		double tVal = GetCell(1,0);
		SetCell(1,0, GetCell(0,1));
		SetCell(0,1, tVal);
	}
}
