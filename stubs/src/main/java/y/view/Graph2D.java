// Stand-in for the yFiles class y.view.Graph2D: a layout graph whose nodes and edges carry label texts.
package y.view;

import java.util.HashMap;

import y.base.Edge;
import y.base.Node;
import y.layout.LayoutGraph;

public class Graph2D extends LayoutGraph {
    private HashMap labels = new HashMap();

    /** A node of the given size centred at (centerX, centerY). */
    public Node createNode(double centerX, double centerY, double w, double h, String label) {
        Node v = createNode();
        setSize(v, w, h);
        setCenter(v, centerX, centerY);
        setLabelText(v, label);
        return v;
    }

    /** "" for a node without a label. */
    public String getLabelText(Node v) {
        String s = (String) labels.get(v);
        return s == null ? "" : s;
    }

    public void setLabelText(Node v, String s) {
        labels.put(v, s);
    }

    public void setLabelText(Edge e, String s) {
        labels.put(e, s);
    }
}
