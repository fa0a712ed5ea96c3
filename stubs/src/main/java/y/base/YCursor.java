// Stand-in for the yFiles interface y.base.YCursor: a rewindable walk over a sequence.
package y.base;

public interface YCursor {
    boolean ok();
    void next();
    void toFirst();
    int size();
    Object current();
}
