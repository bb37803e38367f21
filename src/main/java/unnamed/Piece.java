/*
 * Shared base for board pieces: a grid position, a state code, a kind code (Curtain sets 0,
 * WireTile 1, Lever 2), a flags value used as a propagation tag, and four neighbor slots indexed 0
 * up, 1 right, 2 down, 3 left.
 */
package unnamed;

public abstract class Piece {
	
					public short getState() {
						return state;
					}

					public short getKind() {
						return kind;
					}

					public short getCol() {
						return col;
					}

					public short getRow() {
						return row;
					}

					public void setState(short newState) {
						state = newState;
					}

					public void setCol(short newCol) {
						col = newCol;
					}

					public void setRow(short newRow) {
						row = newRow;
					}

					public void setFlags(short flags) {
						this.flags = flags;
					}

					public short getFlags() {
						return flags;
					}
				
					public short state;
				
					public short col;

					public short row;

					public short kind;
	
					public Piece[] neighbors;
	
					public short flags;

		
}
