/*
 * Binary tree node holding one Ranked item with mutable left and right children. The no-argument
 * constructor leaves the item and both links null.
 */
package unnamed;

final class TreeNode
{
  private TreeNode left;
  private TreeNode right;
  private Ranked item;

  final Ranked getItem()
  {
    return this.item;
  }

  TreeNode() {
    this.left = null;
    this.right = null;
    this.item = null;
  }

  TreeNode(TreeNode left, TreeNode right, Ranked item) {
    this.left = left;
    this.right = right;
    this.item = item;
  }

  final TreeNode getRight()
  {
    return this.right;
  }

  final void setRight(TreeNode right)
  {
    this.right = right;
  }

  final TreeNode getLeft()
  {
    return this.left;
  }

  final void setLeft(TreeNode left)
  {
    this.left = left;
  }
}
