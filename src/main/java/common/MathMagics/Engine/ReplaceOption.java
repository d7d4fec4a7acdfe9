/*
 * Holds a display node with matching from and to node arrays, stored as given; the single-node
 * constructor wraps each node in a one-element array.
 */
package common.MathMagics.Engine;

import common.MathNodes.INode;

public class ReplaceOption {
  public INode[] from;
  public INode[] to;
  public INode display;
  public ReplaceOption(INode display_, INode[] from_, INode[] to_) {
    display = display_;
    from = from_;
    to = to_;
  }
  public ReplaceOption(INode display_, INode from_, INode to_) {
    display = display_;
    from = new INode[] {from_};
    to = new INode[] {to_};
  }

}
