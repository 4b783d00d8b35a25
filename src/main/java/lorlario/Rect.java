/*
 * Integer rectangle given by its top-left corner (x, y) and its width and height. contains and
 * intersects treat the left and top edges as inside and the right and bottom edges as outside.
 */
package lorlario;

class Rect {

    public int x;
    public int y;
    public int width;
    public int height;

    /**
     * Creates a new instance of Rect
     */
    Rect() {
        x = 0;
        y = 0;
        width = 0;
        height = 0;
    }

    Rect(int _x, int _y, int _w, int _h) {
        x = _x;
        y = _y;
        width = _w;
        height = _h;
    }

    Rect(Rect r) {
        x = r.x;
        y = r.y;
        width = r.width;
        height = r.height;
    }

    public void translate(int _x, int _y) {
        x += _x;
        y += _y;
    }

    public void setPosition(int _x, int _y) {
        x = _x;
        y = _y;
    }

    // checks whether the point lies inside this rect
    public boolean contains(int _x, int _y) {
        // Example: Rect(0,0,10,5) contains (9,4) but not (10,0) or (0,5).
        if (
            _x >= x && _x < x + width &&
            _y >= y && _y < y + height
        ) {
            return true;
        }

        return false;
    }

    // finds if this rect intersects r
    boolean intersects(Rect r) {
        // Clamps each edge to the inner one of the two rects, then checks that the overlap has
        // positive size. Example: (0,0,10,10) against (10,0,5,5) gives left=10 and right=10, so
        // the result is false. Rects that only touch do not intersect, and a zero-size rect never
        // intersects anything.
        int left = this.x;
        if (left < r.x) {
            left = r.x;
        }
        int right = this.x + width;
        if (right > r.x + r.width) {
            right = r.x + r.width;
        }
        int top = this.y;
        if (top < r.y) {
            top = r.y;
        }
        int bottom = this.y + height;
        if (bottom > r.y + r.height) {
            bottom = r.y + r.height;
        }

        return left < right && top < bottom;
    }
}
