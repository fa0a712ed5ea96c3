// Stand-in for the yFiles class y.base.YList: a plain list, here holding the bend points of an edge.
package y.base;

import java.util.ArrayList;

public class YList extends ArrayList {
}
