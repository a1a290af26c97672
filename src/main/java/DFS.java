/*
 * Searches a route for a sprite with a best-first grid search. exe makes a fresh instance, and
 * getPath repeatedly takes the open node with the lowest f. The search stops when the end point
 * falls inside that node's square; otherwise it hands the node's four (or eight) neighbours, one
 * nodeSize step away, to searchNode. Open and closed lists are arrays that addNodeToArr and
 * removeNodeFromArr replace on every change, and drawDebug shows the static timing counters.
 */
import java.lang.reflect.Array;

import javax.microedition.lcdui.Graphics;

public class DFS {
	private Node startNode;

	private Node endNode;

	private Node[] openNodeArr;

	private Node[] closeNodeArr;

	/**
	 * Grid step in pixels: the speed argument when positive, otherwise the larger of the sprite
	 * box's width and height, e.g. speed 0 with box {-8,-16,16,24} gives 24.
	 */
	private short nodeSize;

	/**
	 * Static, so shared by every search; getPath resets time1 and time2, then adds each
	 * iteration's neighbour-expansion and list-update time.
	 */
	private static long time1;

	private static long time2;

	private static long time3;

	class Node {
		private short x;
		private short y;
		private short g;
		private short h;
		private short f;
		private Node father;
		private final static byte spendG = 1;
		private final static byte spendH = 1;

		public Node(int x, int y) {
			this.x = (short) x;
			this.y = (short) y;
		}

		/**
		 * Every move costs one step whatever its direction, and h is the Manhattan distance in
		 * coordinates. Example: father g=2, node (30,40), end (100,10) gives g=3, h=100, f=103.
		 */
		public void setFatherAndConsume(Node father, int endX, int endY) {
			this.father = father;
			int g = father != null ? father.g : 0;
			g += spendG;
			this.g = (short) g;
			this.h = (short) ((Math.abs(x - endX) + Math.abs(y - endY)) * spendH);
			this.f = (short) (this.g + h);
		}
	}

	private DFS() {
	}

	private short[][] getPath(int startX, int startY, int endX, int endY,
			int speed, short[] spriteBlock, short[] mapBlock,
			short[] searchArea, boolean allDirSearch, int maxStep) {
		short[][] path = null;
		// Each guard below only logs and leaves path null. Start and end must lie strictly inside
		// searchArea (x, y, w, h), so a point on its edge is rejected.
		if (spriteBlock == null) {
			paintln("精灵碰撞框为空，无法寻路！");

		} else if (searchArea == null) {
			paintln("搜索范围为空，无法寻路！");

		} else if (startX <= searchArea[0] || startY <= searchArea[1]
				|| startX >= searchArea[0] + searchArea[2]
				|| startY >= searchArea[1] + searchArea[3]) {
			paintln("精灵在搜索范围之外，无法寻路！");

		} else if (endX <= searchArea[0] || endY <= searchArea[1]
				|| endX >= searchArea[0] + searchArea[2]
				|| endY >= searchArea[1] + searchArea[3]) {
			paintln("终点在搜索范围之外，无法寻路！");

		} else if (startX == endX && startY == endY) {
			paintln("起点与终点相同，不需要寻路");
		} else {
			time1 = 0;
			time2 = 0;
			if (speed > 0) {
				nodeSize = (short) speed;
			} else {
				nodeSize = (short) (Math.max(spriteBlock[2], spriteBlock[3]));
			}
			startNode = new Node(startX, startY);
			endNode = new Node(endX, endY);
			startNode.setFatherAndConsume(null, endX, endY);
			// The start node seeds the open list; each exe call uses a new instance, so both lists
			// start null.
			openNodeArr = addNodeToArr(openNodeArr, startNode);
			boolean run = true;
			int whileStep = 0;
			while (run) {
				whileStep++;
				Node bestNode = getBestNode();
				if (bestNode != null) {
					// 先判断终点是否在最好节点的搜索范围内
					if (Tools.checkBoxInter(endX - nodeSize / 2, endY - nodeSize
							/ 2, nodeSize, nodeSize, bestNode.x - nodeSize / 2,
							bestNode.y - nodeSize / 2, nodeSize, nodeSize)) {
						// The path is collected backwards: first the end node, then each ancestor
						// up to but not including the start node, whose father is null.
						Node[] pathNode = null;
						pathNode = addNodeToArr(pathNode, endNode);
						while (bestNode.father != null) {
							pathNode = addNodeToArr(pathNode, bestNode);
							bestNode = bestNode.father;
						}
						// 逆序保存节点
						path = new short[pathNode.length][4 + 2];
						// Reversal puts the first step after the start in row 0 and the end point
						// last; each row holds x, y, search width and height, and collision width
						// and height.
						for (int i = 0; i < pathNode.length; i++) {
							path[i][0] = pathNode[pathNode.length - i - 1].x;
							path[i][1] = pathNode[pathNode.length - i - 1].y;
							path[i][2] = nodeSize; // 寻路框宽高
							path[i][3] = nodeSize;
							path[i][4] = spriteBlock[2]; // 碰撞框宽高
							path[i][5] = spriteBlock[3];
						}
						paintln("找到路径 步数: " + whileStep);
						run = false;

					} else {
						// 搜索相邻节点并计时
						long t1 = System.currentTimeMillis();

						// searchNode ignores coordinates already in either list, so a node keeps
						// the first parent it was given.
						searchNode(bestNode, bestNode.x, bestNode.y - nodeSize,
								spriteBlock, mapBlock, searchArea);
						searchNode(bestNode, bestNode.x, bestNode.y + nodeSize,
								spriteBlock, mapBlock, searchArea);
						searchNode(bestNode, bestNode.x - nodeSize, bestNode.y,
								spriteBlock, mapBlock, searchArea);
						searchNode(bestNode, bestNode.x + nodeSize, bestNode.y,
								spriteBlock, mapBlock, searchArea);
						// 如果可以斜向移动
						if (allDirSearch) {
							searchNode(bestNode, bestNode.x - nodeSize,
									bestNode.y - nodeSize, spriteBlock,
									mapBlock, searchArea);
							searchNode(bestNode, bestNode.x + nodeSize,
									bestNode.y - nodeSize, spriteBlock,
									mapBlock, searchArea);
							searchNode(bestNode, bestNode.x - nodeSize,
									bestNode.y + nodeSize, spriteBlock,
									mapBlock, searchArea);
							searchNode(bestNode, bestNode.x + nodeSize,
									bestNode.y + nodeSize, spriteBlock,
									mapBlock, searchArea);
						}

						long t2 = System.currentTimeMillis();

						// 将搜索过的节点转为封闭节点
						closeNodeArr = addNodeToArr(closeNodeArr, bestNode);
						// 将搜索过的节点从可用节点中移除
						openNodeArr = removeNodeFromArr(openNodeArr, bestNode);

						long t3 = System.currentTimeMillis();
						time1 += t2 - t1;
						time2 += t3 - t2;
					}
				} else {
					// getBestNode found nothing open; this prints even with Config.debug off,
					// unlike paintln.
					System.out.println("无法到达 无可用节点");
					run = false;
				}
				// Checked after the body, so at most maxStep + 1 iterations run, e.g. 101 for
				// maxStep 100; a path found on the last one is still returned.
				if (whileStep > maxStep) {
					System.out.println("无法到达 步数: " + whileStep);
					run = false;
				}
			}
		}
		return path;
	}

	private Node getBestNode() {
		Node bestNode = null;
		// Strict less-than keeps the earliest of equal f values, and a node with f of 9999 or more
		// is never picked.
		short bestF = 9999;
		for (int i = 0; openNodeArr != null && i < openNodeArr.length; i++) {
			Node node = openNodeArr[i];
			if (node.f < bestF) {
				bestF = node.f;
				bestNode = node;
			}
		}
		return bestNode;
	}

	/**
	 * Out-of-area or colliding cells are closed so their coordinates are not tested again; only
	 * free cells become open.
	 */
	private void searchNode(Node father, int x, int y, short[] spriteBlock,
			short[] mapBlock, short[] searchArea) {
		int i = 0;
		// 判断是否是可用节点，如果是，就退出
		for (i = 0; openNodeArr != null && i < openNodeArr.length; i++) {
			if (openNodeArr[i].x == x && openNodeArr[i].y == y) {
				return;
			}
		}
		// 判断是否是封闭节点，如果是，就退出
		for (i = 0; closeNodeArr != null && i < closeNodeArr.length; i++) {
			if (closeNodeArr[i].x == x && closeNodeArr[i].y == y) {
				return;
			}
		}
		// 创建节点
		Node node = new Node(x, y);
		node.setFatherAndConsume(father, endNode.x, endNode.y);
		// 检查是否在矩形内
		if (checkPointBlocks(x, y, searchArea)) {
			// 判断碰撞
			if (!checkBlocks(getBlockBySpriteBlock(x, y, spriteBlock),
					mapBlock)) {
				openNodeArr = addNodeToArr(openNodeArr, node);
			} else {
				closeNodeArr = addNodeToArr(closeNodeArr, node);
			}
		} else {
			closeNodeArr = addNodeToArr(closeNodeArr, node);
		}
	}

	/**
	 * Shifts the sprite's first box, given relative to its position, to (x, y): {-8,-16,16,24} at
	 * (100,200) becomes {92,184,16,24}.
	 */
	private short[] getBlockBySpriteBlock(int x, int y, short[] spriteBlock) {
		return new short[] { (short) (spriteBlock[0] + x),
				(short) (spriteBlock[1] + y), spriteBlock[2], spriteBlock[3] };
	}

	/**
	 * Returns a new array one longer, so every call copies the whole list.
	 */
	private Node[] addNodeToArr(Node[] nodeArr, Node node) {
		Node[] tmp;
		// 添加节点到数组末尾
		if (nodeArr == null) {
			tmp = new Node[] { node };
		} else {
			tmp = new Node[nodeArr.length + 1];
			System.arraycopy(nodeArr, 0, tmp, 0, nodeArr.length);
			tmp[tmp.length - 1] = node;
		}
		return tmp;
	}

	/**
	 * A one-element list returns null without comparing, and a node not found returns the array
	 * unchanged. The left shift rewrites the passed array before the shorter copy is made.
	 */
	private Node[] removeNodeFromArr(Node[] nodeArr, Node node) {
		if (nodeArr == null || nodeArr.length == 1) {
			return null;
		}
		// 找到需要去掉的节点
		short index = -1;
		for (short i = 0; i < nodeArr.length; i++) {
			if (nodeArr[i].x == node.x && nodeArr[i].y == node.y) {
				index = i;
				break;
			}
		}
		if (index >= 0) {
			// data覆盖,把index之后的往前挪
			for (int i = index; i < nodeArr.length - 1; i++) {
				nodeArr[i] = nodeArr[i + 1];
			}
			// array长度缩减1
			Node[] tmp = new Node[nodeArr.length - 1];
			System.arraycopy(nodeArr, 0, tmp, 0, nodeArr.length - 1);
			nodeArr = tmp;
		}
		return nodeArr;
	}

	private void paintln(String str) {
		if (Config.debug) {
			System.out.println(str);
		}
	}

	public static short[][] exe(int startX, int startY, int endX, int endY,
			int speed, short[] spriteBlock, short[] mapBlock,
			short[] searchArea, boolean allDirSearch, int maxStep) {
		return new DFS().getPath(startX, startY, endX, endY, speed,
				spriteBlock, mapBlock, searchArea, allDirSearch, maxStep);
	}

	public static void drawDebug(Graphics g) {
		g.setColor(0xffffff);
		g.drawString(time1 + "", 0, 0, Graphics.TOP | Graphics.LEFT);
		g.drawString(time2 + "", 0, Tools.FONT_ROW_SPACE, Graphics.TOP | Graphics.LEFT);
		g.drawString(time3 + "", 0, Tools.FONT_ROW_SPACE * 2, Graphics.TOP | Graphics.LEFT);
	}

	/** 判断点坐标是否在碰撞框组内 */
	private static boolean checkPointBlocks(int x, int y, short[] box) {
		// The point becomes a zero-size box so checkBlocks can test it against each rectangle in
		// box.
		short[] point = new short[4];
		point[0] = (short) x;
		point[1] = (short) y;
		return checkBlocks(point, box);
	}

	/**
	 * Both arrays are read as runs of x, y, width, height; a trailing group shorter than four is
	 * ignored and a null array gives false. The break leaves only the inner loop, but once true
	 * the result stays true.
	 */
	private static boolean checkBlocks(short[] box1, short[] box2) {
		boolean result = false;
		if (box1 != null && box2 != null) {
			for (int i = 0; i < box1.length - 3; i += 4) {
				for (int j = 0; j < box2.length - 3; j += 4) {
					if (Tools.checkBoxInter(box1[i], box1[i + 1], box1[i + 2],
							box1[i + 3], box2[j], box2[j + 1], box2[j + 2],
							box2[j + 3])) {
						result = true;
						break;
					}
				}
			}
		}
		return result;
	}

}
