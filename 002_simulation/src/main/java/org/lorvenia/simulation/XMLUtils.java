package org.lorvenia.simulation;

import java.util.Iterator;

import org.jdom.Element;

    /**
     *         This utilities class only contains one method, childSearch, used
     *         for searching an XML-element tree for a specific set of elements.
     */

    public class XMLUtils {

        /**
         * A method which permits searching subtrees of the Element objects of
         * JDOM for elements with a particular name. If the element is found, it
         * is returned.
         */

        public static Element childSearch(Element root, String searchName) {

            // Direct children are checked first, in root's namespace; then each child's subtree is
            // searched depth-first in document order. The first match wins, root itself is never
            // matched, and the result is null when nothing matches.
            Element e = null;

            if (root.getChildren().size() > 0) {
                e = root.getChild(searchName, root.getNamespace());

                if (e == null)
                    for (Iterator iter = root.getChildren().iterator(); e == null
                            && iter.hasNext();) {
                        e = childSearch((Element) iter.next(), searchName);
                    }
            }

            return e;
        }
    }
