/*
 * Integer triple x, y, z with zero, component and copy constructors.
 */
package lorlario;

class Vec3 {

	public int x;
	public int y;
	public int z;

	Vec3() {
		x = 0;
		y = 0;
		z = 0;
	}

	Vec3(int _x, int _y, int _z) {
		x = _x;
		y = _y;
		z = _z;
	}

	Vec3(Vec3 v) {
		x = v.x;
		y = v.y;
		z = v.z;
	}
}
