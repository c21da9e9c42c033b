/*
 * Keeps Ranked items in a binary tree where each parent's item is never greater than its
 * children's, and builds push and popMin on merge. push merges a one-node tree into the root;
 * popMin returns the root's item after merging its two subtrees. A null root means the heap is
 * empty.
 */
package unnamed;

public final class LeftistHeap
{
	private TreeNode root;

    LeftistHeap()
    {
		root = null;		
	}

	/**
	 * Walks down the right paths of both trees, linking the smaller root next each time. Each node
	 * visited gets its old left child as its right child, and the merged remainder as its left
	 * child.
	 */
	private TreeNode merge(TreeNode x, TreeNode y)
	{
		TreeNode tmp, result;
		TreeNode p, q;
		if (x == null)
		    return (y);
		if (y == null)
		    return (x);
	
		// neither x nor y is null
		
		if (x.getItem().isGreaterThan(y.getItem()))
		{
			tmp = x; 
			x = y; 
			y = tmp;
		}
		
		q = p = result = x;
		tmp = x.getRight(); 
		p.setRight(p.getLeft());
		while (tmp != null)
		{
			if (tmp.getItem().isGreaterThan(y.getItem()))
			{
			    p = tmp; 
			    tmp = y; 
			    y = p;
			}
			
			q.setLeft(tmp); 
			q = tmp; 
			tmp = q.getRight(); 
			
			q.setRight(q.getLeft());
		}
		
		q.setLeft(y);
		
		return (result);
	}

	public final boolean push(Ranked item)
	{
		TreeNode tmp = new TreeNode(null, null, item);
		
		root = merge(tmp, root);
		
		return (true);
	}

	public final Ranked popMin()
	{
		TreeNode tmp;
		Object returnItem = null;
		if (root == null)
		    throw new EmptyHeapException();
			
		tmp = root;
		
		root = merge(root.getLeft(), root.getRight());
		
		return (tmp.getItem());
	}

	public final boolean empty()
	{
		if (root != null)
		    return (false);
		
		return (true);
	}
}
