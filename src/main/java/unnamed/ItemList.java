/*
 * Shows a vertically scrolling list of FrameEntry rows, draws them, and turns key presses and
 * touches into a selection that is reported by firing CommandScreen.selectCommand on
 * commandListener. addItem first measures each entry with layoutItem, which sets its rowHeight and
 * wraps its text into offset arrays with wrapText. It then adds that height to contentHeight.
 * paintContent draws the rows in one of two modes. On pointer devices it scrolls by pixels through
 * firstRowY, drawing each row's cached background image, which refreshItemImage builds with
 * drawItem, and setting each row's touchArea. On key devices it scrolls by rows through
 * firstVisibleIndex and visibleCount, and drawItem paints straight to the screen. Row images may
 * come from itemProvider; any SpriteAnimator it returns is kept in cachedWidgets so the next paint
 * or a focus change can stop it.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ItemList extends CommandScreen {

	/**
	 * Holds the FrameEntry rows in insertion order. itemCount is kept equal to its size by addItem
	 * and paint.
	 */
	private Vector items;
	/**
	 * Index of the highlighted row. onCustomKey treats a negative value as 0.
	 */
	private int selectedRow;
	public int itemCount;
	/**
	 * Key-mode scroll position: the index of the first row drawn. Pointer mode scrolls with
	 * firstRowY instead.
	 */
	private int firstVisibleIndex;
	/**
	 * Number of rows from firstVisibleIndex that fit in bounds.height, as counted by
	 * computeVisibleCount.
	 */
	private int visibleCount;
	public String emptyText;
	public String subtitle;
	/**
	 * While this is set, no row is highlighted, the main panel gets a double outline, and Fire or
	 * Menu fires the select command even without a selectable row. It is set when the selection
	 * steps past either end of a wrapAround list.
	 */
	public boolean busy;
	public boolean notifyOnChange;
	private Bounds bounds;
	public ItemProvider itemProvider;
	/**
	 * Screen y of the first row in pointer mode. It equals bounds.y when unscrolled and moves
	 * above it as the list is dragged up.
	 */
	public int firstRowY;
	private int normalTextColor;
	private int selectedTextColor;
	private int normalSecondaryColor;
	private int selectedSecondaryColor;
	public Image stripImage;
	public Image highlightStripImage;
	/**
	 * leftStripX, rightStripX and iconAreaWidth are shared by all rows and are rewritten by
	 * layoutItem for each kind 7 entry, so the last such entry added sets them.
	 */
	public int leftStripX;
	public int rightStripX;
	public static Image selectedBackground;
	public static Image normalBackground;
	public int iconAreaWidth;
	public boolean atWrapBoundary;
	public boolean wrapAround;
	/**
	 * Starts at 5 and grows by each added rowHeight. The pointer scrollbar and drag clamping
	 * compare it with bounds.height.
	 */
	public int contentHeight;
	public boolean showHint;
	public String hintText;
	public boolean pressed;
	private int touchedIndex;
	public boolean dragging;
	public static Image placeholderIcon;
	/**
	 * Animators returned by itemProvider, indexed by row, so they can be stopped before the next
	 * paint or on a focus change.
	 */
	private SpriteAnimator[] cachedWidgets;

	/**
	 * A null argBounds falls back to LayoutConstants.menuPanel. The strip images are looked up by
	 * key in MainCanvas.images.
	 */
	public ItemList(final String argTitle, final int type, final Bounds argBounds) {
		super(argTitle);
		leftStripX = 0;
		rightStripX = 0;
		iconAreaWidth = 0;
		touchedIndex = -1;
		emptyText = "No Items";
		notifyOnChange = true;
		items = new Vector(1, 1);
		bounds = ((argBounds == null) ? LayoutConstants.menuPanel : argBounds);
		stripImage = (Image)MainCanvas.images.get("strip");
		highlightStripImage = (Image)MainCanvas.images.get("highlighter");
		// Starting firstRowY at bounds.y means the list begins unscrolled.
		firstRowY = bounds.y;
		contentHeight = 5;
	}

	public final void setColors(final int selectedText, final int normalText, final int selectedSecondary, final int normalSecondary) {
		selectedTextColor = selectedText;
		normalTextColor = normalText;
		selectedSecondaryColor = selectedSecondary;
		normalSecondaryColor = normalSecondary;
	}

	/**
	 * Sums only the row heights. Unlike contentHeight, it leaves out the starting 5 and the
	 * 1-pixel gaps that computeVisibleCount counts.
	 */
	public final int computeTotalHeight() {
		int total = 0;
		for (int i = 0; i < items.size(); ++i) {
			total += ((FrameEntry)items.elementAt(i)).rowHeight;
		}
		return total;
	}

	/**
	 * Also resets firstRowY to the new top, so any pointer scroll position is lost.
	 */
	public final void setBounds(final Bounds newBounds) {
		bounds = newBounds;
		firstRowY = bounds.y;
	}

	/**
	 * A larger array is allocated when rows were added since the last paint. Otherwise every
	 * animator is stopped here and started again only if its row is redrawn below.
	 */
	public final synchronized void paintContent() {
		if (cachedWidgets == null || cachedWidgets.length < itemCount) {
			cachedWidgets = new SpriteAnimator[itemCount];
		}
		else {
			for (int ix = 0; ix < cachedWidgets.length; ++ix) {
				if (cachedWidgets[ix] != null) {
					cachedWidgets[ix].stop();
				}
			}
		}
		graphics.setClip(bounds.x, bounds.y, bounds.width, bounds.height);
		// visibleCount must be current before drawing, because key-mode scrolling and clampScroll
		// rely on it.
		computeVisibleCount();
		if (bounds.boxed) {
			drawSimpleBoxOnScreen(bounds.x, bounds.y, bounds.width, bounds.height, bounds.radius, bounds.hasBorder, bounds.borderColor, bounds.borderWidth, bounds.fillColor, bounds.boxed);
		}
		else {
			drawBackground(bounds.x, bounds.y, bounds.width, bounds.height);
		}
		int displayY = firstRowY;
		Image itemIcon = null;
		// The hint band sits just above bounds, so the clip is widened upward while it is drawn
		// and then restored to bounds.
		if (showHint) {
			final int hintY = bounds.y - LayoutConstants.headerStyle.lineHeight - 1;
			graphics.setClip(bounds.x, hintY - LayoutConstants.headerStyle.lineHeight - 2, bounds.width, bounds.height);
			graphics.setColor(-1);
			graphics.fillRect(0, hintY - 1, screenWidth, LayoutConstants.headerStyle.lineHeight + 2);
			graphics.setColor(-16777216);
			graphics.drawRect(0, hintY - 1, LayoutConstants.menuItemPanel.width + LayoutConstants.mainScrollbar.margin, LayoutConstants.headerStyle.lineHeight + 1);
			drawTextOnScreen(hintText, 0, hintText.length(), LayoutConstants.menuItemPanel.width / 2, hintY + (LayoutConstants.headerStyle.lineHeight + 2) / 2, LayoutConstants.headerStyle.kind, LayoutConstants.headerStyle.size, LayoutConstants.headerStyle.fontStyle, LayoutConstants.headerStyle.color, LayoutConstants.headerStyle.selectedColor, LayoutConstants.menuItemPanel.width, 4, Graphics.HCENTER | Graphics.VCENTER);
			graphics.setClip(bounds.x, bounds.y, bounds.width, bounds.height);
		}
		// Pointer mode walks every row from 0 and offsets by firstRowY. Rows that fall wholly
		// outside bounds vertically are skipped, but they still get a touchArea.
		if (MainCanvas.hasPointer) {
			int i = 0;
			while (i < itemCount) {
				final FrameEntry item = (FrameEntry)items.elementAt(i);
				// A row is drawn if any part of it lies between bounds.y and bounds.y +
				// bounds.height.
				if (displayY + item.rowHeight > bounds.y && displayY < bounds.y + bounds.height) {
					// A row with no cached image yet, because refreshItemImage has not built it or
					// it failed, is not drawn at all, icon aside.
					if (item.background != null) {
						graphics.drawImage(item.background, 0, displayY, 0);
						drawItem(item, i, graphics, 0, displayY);
					}
					// drawItem skips icons on pointer devices, so icons are drawn here. For kind 7
					// the icon is centred in the icon area right of the strip, over a filled
					// rectangle 3 px larger on each side. For example, with strip width 4,
					// iconAreaWidth 40 and a 20×20 icon, the centre x is 4+2+20 = 26 and the
					// rectangle runs from x 13 with width 26.
					if (item.kind == 7) {
						itemIcon = null;
						if (item.image != null) {
							itemIcon = item.image;
						}
						else if (itemProvider != null) {
							itemIcon = (Image)itemProvider.getItemImage(i);
						}
						graphics.setColor(-1);
						if (itemIcon != null) {
							graphics.fillRect(stripImage.getWidth() + 2 + iconAreaWidth / 2 - itemIcon.getWidth() / 2 - 3, displayY + item.rowHeight / 2 - itemIcon.getHeight() / 2 - 3, itemIcon.getWidth() + 6, itemIcon.getHeight() + 6);
							graphics.drawRegion(itemIcon, 0, 0, itemIcon.getWidth(), itemIcon.getHeight(), 0, stripImage.getWidth() + 2 + iconAreaWidth / 2, displayY + item.rowHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
						}
						else if (placeholderIcon != null) {
							graphics.fillRect(stripImage.getWidth() + 2 + iconAreaWidth / 2 - placeholderIcon.getWidth() / 2 - 3, displayY + item.rowHeight / 2 - placeholderIcon.getHeight() / 2 - 3, placeholderIcon.getWidth() + 6, placeholderIcon.getHeight() + 6);
							graphics.drawRegion(placeholderIcon, 0, 0, placeholderIcon.getWidth(), placeholderIcon.getHeight(), 0, stripImage.getWidth() + 2 + iconAreaWidth / 2, displayY + item.rowHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
						}
					}
					else if (item.kind == 2 || item.kind == 3) {
						itemIcon = item.image;
						if (item.image == null && itemProvider != null) {
							itemIcon = (Image)itemProvider.getItemImage(i);
						}
						if (itemIcon != null) {
							graphics.drawRegion(itemIcon, 0, 0, itemIcon.getWidth(), itemIcon.getHeight(), 0, LayoutConstants.menuItemPanel.x + (item.width >> 1), displayY + (item.height >> 1), Graphics.HCENTER | Graphics.VCENTER);
						}
						else if (placeholderIcon != null) {
							graphics.drawRegion(placeholderIcon, 0, 0, placeholderIcon.getWidth(), placeholderIcon.getHeight(), 0, LayoutConstants.menuItemPanel.x + (item.width >> 1), displayY + (item.height >> 1), Graphics.HCENTER | Graphics.VCENTER);
						}
					}
					else if (item.kind == 4 || item.kind == 5) {
						itemIcon = null;
						if (item.image != null) {
							itemIcon = item.image;
						}
						else if (itemProvider != null) {
							// A provider may return either an animator or a plain Image. An
							// animator is centred in the row, recorded in cachedWidgets so the
							// next paint can stop it, and started, and its current frame becomes
							// the icon.
							final Object itemResult = itemProvider.getItemImage(i);
							if (itemResult instanceof SpriteAnimator) {
								final SpriteAnimator animator = (SpriteAnimator)itemResult;
								cachedWidgets[i] = animator;
								if (animator != null) {
									final int offsetX = (LayoutConstants.menuItemPanel.width - animator.frameWidth) / 2;
									final int offsetY = (item.rowHeight - animator.frameHeight) / 2;
									graphics.setClip(bounds.x, bounds.y, bounds.width, bounds.height);
									animator.placeWithClip(LayoutConstants.menuItemPanel.x + offsetX, displayY + offsetY, 0, true);
									animator.start();
									itemIcon = animator.frames.getFrame(animator.frameIndex);
								}
							}
							else if (itemResult instanceof Image) {
								itemIcon = (Image)itemResult;
							}
						}
						// Only kind 4 draws the icon image itself. Kind 5 shows only an animator
						// plus the text drawn by drawItem.
						if (itemIcon != null && item.kind == 4) {
							graphics.setClip(bounds.x, bounds.y, bounds.width, bounds.height);
							graphics.drawImage(itemIcon, LayoutConstants.menuItemPanel.x + (LayoutConstants.menuItemPanel.width >> 1), displayY + (item.rowHeight >> 1), Graphics.HCENTER | Graphics.VCENTER);
						}
					}
				}
				// The touchArea is in screen coordinates at the row's current y, so itemIndexAt
				// matches taps against the scrolled position.
				item.touchArea = new Bounds(0, displayY, LayoutConstants.menuItemPanel.width, item.rowHeight, 0, 0, 0, 0, 0, false);
				displayY += item.rowHeight;
				// Once a row ends below the bottom edge no further rows are visited. The soft keys
				// are marked dirty and redrawn, probably because the last row may have painted
				// over them.
				if (displayY > bounds.y + bounds.height) {
					menuDirty = true;
					paintSoftKeys();
					break;
				}
				++i;
			}
		}
		else {
			// Key mode draws from firstVisibleIndex downward, and drawItem handles clipping and
			// icons.
			for (int i = firstVisibleIndex; i < itemCount; ++i) {
				final FrameEntry item = (FrameEntry)items.elementAt(i);
				drawItem(item, i, graphics, 0, displayY);
				displayY += item.rowHeight;
				if (displayY > bounds.y + bounds.height) {
					menuDirty = true;
					paintSoftKeys();
					break;
				}
			}
		}
		if (MainCanvas.hasPointer) {
			// The pointer scrollbar appears only when there is more than one row and the content
			// is taller than the viewport. The thumb is scaled by bounds.height / contentHeight.
			// For example, with bounds.y 20, height 100, contentHeight 400 and firstRowY -80:
			// scrollDist is 100 and h is 25, then (100+100)·100/400 gives 50. That puts thumbY at
			// 45 and thumbHeight at 25.
			if (itemCount > 1 && bounds.height < contentHeight) {
				int scrollDist = (firstRowY < bounds.y) ? (-firstRowY + bounds.y) : (firstRowY - bounds.y);
				final int h = scrollDist * bounds.height / contentHeight;
				scrollDist += bounds.height;
				scrollDist = scrollDist * bounds.height / contentHeight;
				LayoutConstants.mainScrollbar.thumbY = bounds.y + h;
				LayoutConstants.mainScrollbar.thumbHeight = scrollDist - h;
				LayoutConstants.mainScrollbar.barHeight = bounds.height;
				drawScrollBar(bounds, LayoutConstants.mainScrollbar);
			}
		}
		else if (itemCount > 1) {
			// The key-mode thumb is one row's share of the height, (bounds.height+1)/itemCount,
			// but is set to 4 when that share is under 5. Its top is proportional to selectedRow.
			// For example, with height 99 and 10 rows the thumb is 10 tall, and row 3 puts it at
			// bounds.y + 30.
			LayoutConstants.menuScrollbar.thumbHeight = (((bounds.height + 1) / itemCount < 5) ? 4 : ((bounds.height + 1) / itemCount));
			LayoutConstants.menuScrollbar.barHeight = itemCount * (bounds.height + 1) / itemCount;
			LayoutConstants.menuScrollbar.thumbY = bounds.y + selectedRow * (bounds.height + 1) / itemCount;
			drawScrollBar(bounds, LayoutConstants.menuScrollbar);
		}
		// The empty text is shown only when there are no rows and itemProvider does not claim the
		// space by returning true from drawBanner.
		if (itemCount <= 0 && (itemProvider == null || !itemProvider.drawBanner())) {
			drawWrappedText(emptyText, bounds.width / 2, bounds.y + 5, (pendingAction ? LayoutConstants.ghostStyle : LayoutConstants.badgeStyle).kind, LayoutConstants.iconStyle.fontStyle, (pendingAction ? LayoutConstants.ghostStyle : LayoutConstants.badgeStyle).size, -16777216, LayoutConstants.iconStyle.wrapWidth - 10, Graphics.HCENTER | Graphics.TOP);
		}
		if (atWrapBoundary) {
			graphics.setColor(-16776961);
			graphics.drawRect(0, 0, screenWidth - 1, LayoutConstants.mainPanel.height - 1);
			graphics.drawRect(1, 1, screenWidth - 3, LayoutConstants.mainPanel.height - 3);
		}
	}

	@Override
	public final void onCustomKey(final int keyCode) {
		// previous is clamped to 0 because it is passed to refreshItemImage once navigation is
		// done.
		int previous = selectedRow;
		if (previous < 0) {
			previous = 0;
		}
		selectedRow = ((selectedRow < 0) ? 0 : selectedRow);
		// With wrapAround, Down on the last row first enters the boundary state, and the next Down
		// leaves it at row 0. Without wrapAround, the last row jumps straight to row 0.
		if (keyCode == PlatformKeys.keyDown) {
			if (wrapAround && !atWrapBoundary && selectedRow == itemCount - 1) {
				atWrapBoundary = true;
			}
			else if (wrapAround && atWrapBoundary) {
				atWrapBoundary = false;
				selectedRow = 0;
				firstVisibleIndex = 0;
			}
			else if (selectedRow == itemCount - 1) {
				selectedRow = 0;
				firstVisibleIndex = 0;
			}
			else if (selectedRow < itemCount - 1) {
				++selectedRow;
			}
			// Scrolls the key-mode window forward one row at a time, recounting visibleCount after
			// each step, until the selected row is inside it.
			if (!atWrapBoundary) {
				while (selectedRow >= firstVisibleIndex + visibleCount) {
					++firstVisibleIndex;
					computeVisibleCount();
				}
			}
		}
		else if (keyCode == PlatformKeys.keyUp) {
			// With wrapAround, Up on row 0 enters the boundary state. Up at the boundary resets to
			// row 0 and then falls into the branch below, so it lands on the last row.
			if (wrapAround && !atWrapBoundary && selectedRow == 0) {
				atWrapBoundary = true;
			}
			else if (wrapAround && atWrapBoundary) {
				atWrapBoundary = false;
				selectedRow = 0;
				firstVisibleIndex = 0;
			}
			if (!atWrapBoundary) {
				if (selectedRow == 0 && itemCount > 0) {
					selectedRow = itemCount - 1;
					// When all rows fit, the window stays at the top. Otherwise selectIndex
					// rebuilds the window so the last row is visible.
					if (itemCount <= visibleCount) {
						firstVisibleIndex = 0;
					}
					else {
						selectIndex(selectedRow);
					}
				}
				else if (selectedRow > 0) {
					--selectedRow;
					// Moving above the window scrolls it back by exactly one row.
					if (firstVisibleIndex > selectedRow) {
						--firstVisibleIndex;
					}
				}
			}
		}
		else if ((keyCode == PlatformKeys.keyFire || keyCode == PlatformKeys.keyMenu) && commandListener != null && ((!items.isEmpty() && ((FrameEntry)items.elementAt(selectedRow)).selectable) || (wrapAround && atWrapBoundary))) {
			commandListener.commandAction(CommandScreen.selectCommand);
			return;
		}
		// The old and new rows' cached images are redrawn so the highlight moves, and then the
		// list is scrolled to keep the selection in view.
		if (MainCanvas.hasPointer) {
			refreshItemImage(previous);
			refreshItemImage(selectedRow);
			clampScroll();
		}
		repaint();
	}

	@Override
	public final void onKeyReleased(final int keyCode) {
	}

	@Override
	public final void onKeyPressed(final int keyCode) {
		onCustomKey(keyCode);
	}

	/**
	 * layoutItem must run first, because rowHeight feeds contentHeight and the cached image.
	 */
	public final void addItem(final FrameEntry argFrame) {
		layoutItem(argFrame);
		items.addElement(argFrame);
		contentHeight += argFrame.rowHeight;
		// itemCount still equals the new row's index here, since it is incremented only
		// afterwards.
		if (MainCanvas.hasPointer) {
			refreshItemImage(itemCount);
		}
		++itemCount;
		notifyChanged();
	}

	/**
	 * Returns null at or past itemCount. A negative position reaches Vector.elementAt, which
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public final FrameEntry getItem(final int position) {
		if (position < itemCount) {
			return (FrameEntry)items.elementAt(position);
		}
		return null;
	}

	/**
	 * Despite its name, this empties the list and resets selection, scrolling and contentHeight to
	 * their starting values.
	 */
	public final void paint() {
		selectedRow = 0;
		itemCount = 0;
		firstVisibleIndex = 0;
		contentHeight = 5;
		firstRowY = bounds.y;
		items.removeAllElements();
	}

	/**
	 * Pointer mode does no range check: refreshItemImage maps an out-of-range index to row 0 and
	 * clampScroll scrolls the row into view. Key mode ignores negative indexes and indexes at or
	 * past itemCount. It rebuilds the window from row 0 and steps it forward until the row fits.
	 */
	public final void selectIndex(final int argIndex) {
		if (MainCanvas.hasPointer) {
			final int prevIndex = selectedRow;
			selectedRow = argIndex;
			refreshItemImage(prevIndex);
			refreshItemImage(selectedRow);
			clampScroll();
		}
		else {
			if (argIndex > 0 && argIndex < itemCount) {
				selectedRow = argIndex;
				visibleCount = 0;
				firstVisibleIndex = 0;
				computeVisibleCount();
				while (selectedRow >= firstVisibleIndex + visibleCount) {
					++firstVisibleIndex;
					computeVisibleCount();
				}
			}
			else if (argIndex == 0) {
				selectedRow = 0;
				firstVisibleIndex = 0;
			}
		}
	}

	/**
	 * Returns -1 for an empty list even though selectedRow may still hold an old value.
	 */
	public final int getSelectedIndex() {
		if (itemCount == 0) {
			return -1;
		}
		return selectedRow;
	}

	public final void notifyChanged() {
		if (notifyOnChange) {
			addCommand(CommandScreen.selectCommand);
		}
	}

	/**
	 * Mutates the entry in place: it sets rowHeight and the offset arrays, may shorten name and
	 * subtitle with an ellipsis, and for kinds 2 and 3 pads width and height. Laying out the same
	 * entry twice would therefore add the padding twice. The font or textRenderer style is set
	 * before each wrapText call, because wrapText measures with whichever is current.
	 */
	private void layoutItem(final FrameEntry argFrame) {
		int extraHeight = 0;
		int iconHeight = 0;
		int iconWidth = 0;
		// For kind 7, the row is at least fallbackStyle.height tall. Its name wraps to at most 2
		// lines, starting after the left strip, the icon area and a second strip width.
		if (argFrame.kind == 7) {
			rightStripX = LayoutConstants.menuItemPanel.width;
			iconAreaWidth = LayoutConstants.menuItemPanel.x + 6 + 6 + argFrame.width;
			argFrame.rowHeight = ((argFrame.height > LayoutConstants.fallbackStyle.height) ? argFrame.height : LayoutConstants.fallbackStyle.height);
			if (argFrame.name != null) {
				argFrame.name = normalizeWhitespace(argFrame.name);
				if (argFrame.style.kind == 1) {
					textRenderer.setStyle(argFrame.style.size, LayoutConstants.badgeStyle.fontStyle, selectedTextColor);
				}
				else {
					graphics.setFont(Font.getFont(Font.FACE_SYSTEM, LayoutConstants.badgeStyle.fontStyle, argFrame.style.size));
				}
				argFrame.offsets = wrapText(argFrame.name, stripImage.getWidth() + iconAreaWidth + 2 + stripImage.getWidth(), LayoutConstants.iconStyle.originX, LayoutConstants.badgeStyle.originX + LayoutConstants.badgeStyle.wrapWidth, 0, 2, argFrame.style.lineHeight, false, argFrame.style);
				// The last offset is where the shown text ends. If it stops short, the text is cut
				// one character earlier and an ellipsis is added. For example, with a 30-character
				// name and an end of 18, the result is the first 17 characters plus the ellipsis,
				// 18 in total.
				final int shownLength = argFrame.offsets[argFrame.offsets.length - 1];
				if (shownLength < argFrame.name.length()) {
					argFrame.name = argFrame.name.substring(0, shownLength - 1) + '\u2026';
				}
				return;
			}
		}
		else {
			// For kind 4, an image taller than the fallback adds four border widths of padding.
			// The centred text may wrap to 4 lines and grows the row if it is taller.
			if (argFrame.kind == 4) {
				argFrame.rowHeight = ((argFrame.height > LayoutConstants.fallbackStyle.height) ? (argFrame.height + (LayoutConstants.menuItemPanel.borderWidth << 2)) : LayoutConstants.fallbackStyle.height);
				if (argFrame.style.kind == 1) {
					textRenderer.setStyle(argFrame.style.size, 1, argFrame.style.color);
				}
				else {
					graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, argFrame.style.size));
				}
				if (argFrame.name != null) { // an image-only row has no name
					argFrame.offsets = wrapText(argFrame.name, 0 + LayoutConstants.badgeStyle.originX, LayoutConstants.iconStyle.originX, LayoutConstants.badgeStyle.originX + LayoutConstants.badgeStyle.wrapWidth, 0, 4, argFrame.style.lineHeight, false, argFrame.style);
				}
				final int textHeight;
				if ((textHeight = (argFrame.offsets.length - 1) * argFrame.style.lineHeight) > argFrame.rowHeight) {
					argFrame.rowHeight = textHeight;
				}
				return;
			}
			// For kind 5, the height comes from the text alone, with statusBar.height as a
			// minimum. Pointer devices add 14 px, which paintContent uses to fit the animator.
			if (argFrame.kind == 5) {
				if (argFrame.style.kind == 1) {
					textRenderer.setStyle(argFrame.style.size, 1, argFrame.style.color);
				}
				else {
					graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, argFrame.style.size));
				}
				if (argFrame.name != null) { // an image-only row has no name
					argFrame.offsets = wrapText(argFrame.name, 0 + LayoutConstants.badgeStyle.originX, LayoutConstants.iconStyle.originX, LayoutConstants.badgeStyle.originX + LayoutConstants.badgeStyle.wrapWidth, 0, 4, argFrame.style.lineHeight, false, argFrame.style);
				}
				argFrame.rowHeight = (argFrame.offsets.length - 1) * argFrame.style.lineHeight;
				if (argFrame.rowHeight < LayoutConstants.statusBar.height) {
					argFrame.rowHeight = LayoutConstants.statusBar.height;
				}
				if (MainCanvas.hasPointer) {
					argFrame.rowHeight += 12 + 2;
				}
				return;
			}
			// Kind 6 reserves no icon space, so its text starts at the left margin.
			if (argFrame.kind == 6) {
				argFrame.width = 0;
				argFrame.height = 0;
			}
			// For kinds 2 and 3, the icon box is the given size plus 2 px, or progressIcon's size
			// plus 2 when none is given.
			if (argFrame.kind == 2 || argFrame.kind == 3) {
				if (argFrame.width <= 0) {
					iconWidth = (argFrame.width = 0 + LayoutConstants.progressIcon.width + 2);
				}
				else {
					iconWidth = (argFrame.width += 2);
				}
				if (argFrame.height <= 0) {
					iconHeight = (argFrame.height = 0 + LayoutConstants.progressIcon.height + 2);
				}
				else {
					iconHeight = (argFrame.height += 2);
				}
			}
			if (argFrame.name != null) {
				argFrame.name = normalizeWhitespace(argFrame.name);
				if (argFrame.kind == 6) {
					if (argFrame.style.kind == 1) {
						textRenderer.setStyle(argFrame.style.size, 1, -16776961);
					}
					else {
						graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, argFrame.style.size));
					}
					argFrame.offsets = wrapText(argFrame.name, 0 + LayoutConstants.badgeStyle.originX + iconWidth, LayoutConstants.iconStyle.originX, LayoutConstants.badgeStyle.originX + LayoutConstants.badgeStyle.wrapWidth, iconHeight, 4, argFrame.style.lineHeight, false, argFrame.style);
				}
				else {
					if (argFrame.style.kind == 1) {
						textRenderer.setStyle(argFrame.style.size, LayoutConstants.badgeStyle.fontStyle, selectedTextColor);
					}
					else {
						graphics.setFont(Font.getFont(Font.FACE_SYSTEM, LayoutConstants.badgeStyle.fontStyle, argFrame.style.size));
					}
					argFrame.offsets = wrapText(argFrame.name, LayoutConstants.badgeStyle.originX + iconWidth, LayoutConstants.iconStyle.originX, LayoutConstants.badgeStyle.originX + LayoutConstants.badgeStyle.wrapWidth, iconHeight, 2, argFrame.style.lineHeight, false, argFrame.style);
				}
				// The height is the line count times lineHeight plus badgeStyle.originY above and
				// below.
				argFrame.rowHeight = (argFrame.offsets.length - 1) * argFrame.style.lineHeight + (LayoutConstants.badgeStyle.originY << 1);
				// An icon taller than the text sets the row height. extraHeight records the
				// difference so a subtitle can fill that space. For example, with a 34 px icon and
				// one 14 px line, rowHeight is 34 and extraHeight is 20.
				if (argFrame.rowHeight < iconHeight && (argFrame.kind == 2 || argFrame.kind == 3)) {
					argFrame.rowHeight = iconHeight;
					extraHeight = iconHeight - (argFrame.offsets.length - 1) * argFrame.style.lineHeight;
				}
				final int shownLength;
				if ((shownLength = argFrame.offsets[argFrame.offsets.length - 1]) < argFrame.name.length()) {
					argFrame.name = argFrame.name.substring(0, shownLength - 1) + '\u2026';
				}
				// On pointer devices, kind 1 rows without a subtitle get 10 px more height.
				if (MainCanvas.hasPointer && argFrame.kind == 1 && argFrame.subtitle == null) {
					argFrame.rowHeight += 10;
				}
			}
			// Only kinds 1 and 3 keep a subtitle. Its lines are wrapped with heightLeft set to the
			// icon height left beside the title, so lines below the icon start further left at
			// iconStyle.originX.
			if (argFrame.subtitle != null && (argFrame.kind == 1 || argFrame.kind == 3)) {
				argFrame.rowHeight -= extraHeight;
				argFrame.subtitleOffsets = new int[0];
				argFrame.subtitle = normalizeWhitespace(argFrame.subtitle);
				if (argFrame.style.kind == 1) {
					textRenderer.setStyle(argFrame.style.size, LayoutConstants.iconStyle.fontStyle, selectedTextColor);
				}
				else {
					graphics.setFont(Font.getFont(Font.FACE_SYSTEM, LayoutConstants.badgeStyle.fontStyle, argFrame.style.size));
				}
				final int heightLeft = iconHeight - (argFrame.offsets.length - 1) * argFrame.style.lineHeight;
				argFrame.subtitleOffsets = wrapText(argFrame.subtitle, LayoutConstants.badgeStyle.originX + iconWidth, LayoutConstants.iconStyle.originX, LayoutConstants.badgeStyle.originX + LayoutConstants.iconStyle.wrapWidth, heightLeft, 2, LayoutConstants.iconStyle.lineHeight, true, argFrame.style);
				argFrame.rowHeight += (argFrame.subtitleOffsets.length - 1) * LayoutConstants.iconStyle.lineHeight;
				final int shownLength;
				if ((shownLength = argFrame.subtitleOffsets[argFrame.subtitleOffsets.length - 1]) < argFrame.subtitle.length()) {
					argFrame.subtitle = argFrame.subtitle.substring(0, shownLength - 1) + '\u2026';
				}
			}
			if (argFrame.kind != 1 && argFrame.kind != 3) {
				argFrame.subtitle = null;
			}
			// The border width is added once per row, except for kinds 4, 5 and 7, which return
			// earlier.
			if (LayoutConstants.menuItemPanel.borderWidth > 0) {
				argFrame.rowHeight += LayoutConstants.menuItemPanel.borderWidth;
			}
		}
	}

	/**
	 * This draws a row's background and text at top. Icons are drawn here only on key devices. It
	 * is called both on the screen and on an off-screen image at top 0 from refreshItemImage.
	 */
	private void drawItem(final FrameEntry argFrame, final int argIndex, final Graphics argGraphics, final int left, final int top) {
		if (!MainCanvas.hasPointer) {
			argGraphics.setClip(bounds.x, bounds.y, bounds.width, bounds.height);
		}
		int textX = 0;
		int secondaryX = 0;
		int iconWidth = 0;
		int iconHeight = 0;
		int y = 0;
		int titleHeight = 0;
		Image itemIcon = argFrame.image;
		// Background choice: a selected selectable kind 7 row gets a fixed-colour box. A selected
		// selectable row otherwise gets a highlight box, with a distinct border when repeating and
		// a distinct colour set in hint mode. A selected row that is not selectable gets a fixed
		// flat box. Other rows get the panel or hint fill.
		if (LayoutConstants.menuItemPanel.boxed) {
			argGraphics.setColor(LayoutConstants.menuItemPanel.fillColor);
			if (MainCanvas.hasPointer) {
				argFrame.touchArea = new Bounds(0, top, LayoutConstants.menuItemPanel.width, argFrame.rowHeight, 0, 0, 0, 0, 0, false);
			}
			if (argIndex == selectedRow && !atWrapBoundary && argFrame.selectable && argFrame.kind == 7) {
				drawBox(argGraphics, LayoutConstants.menuItemPanel.x, top, LayoutConstants.menuItemPanel.width, argFrame.rowHeight, LayoutConstants.menuItemPanel.radius, LayoutConstants.menuItemPanel.hasBorder, -5807261, LayoutConstants.menuItemPanel.borderWidth, -5807261, LayoutConstants.menuItemPanel.boxed, -5807261);
			}
			else if (argIndex == selectedRow && !atWrapBoundary && argFrame.selectable) {
				if (showHint) {
					drawBox(argGraphics, LayoutConstants.menuItemPanel.x, top, LayoutConstants.menuItemPanel.width, argFrame.rowHeight, LayoutConstants.menuItemPanel.radius, LayoutConstants.menuItemPanel.hasBorder, argFrame.repeating ? -16776961 : -1081988, LayoutConstants.menuItemPanel.borderWidth, -2151127, LayoutConstants.menuItemPanel.boxed, -1081988);
				}
				else {
					drawBox(argGraphics, LayoutConstants.menuItemPanel.x, top, LayoutConstants.menuItemPanel.width, argFrame.rowHeight, LayoutConstants.menuItemPanel.radius, LayoutConstants.menuItemPanel.hasBorder, argFrame.repeating ? -16776961 : LayoutConstants.menuItemPanel.borderColor, LayoutConstants.menuItemPanel.borderWidth, LayoutConstants.menuItemPanel.fillColor, LayoutConstants.menuItemPanel.boxed, LayoutConstants.menuItemPanel.highlightColor);
				}
			}
			else if (argIndex == selectedRow && !atWrapBoundary && !argFrame.selectable) {
				drawSimpleBox(argGraphics, LayoutConstants.menuItemPanel.x, top, LayoutConstants.menuItemPanel.width, argFrame.rowHeight, LayoutConstants.menuItemPanel.radius, 0, LayoutConstants.menuItemPanel.borderColor, LayoutConstants.menuItemPanel.borderWidth, 13421772, true);
			}
			else if (argFrame.kind == 7) {
				drawSimpleBox(argGraphics, LayoutConstants.menuItemPanel.x, top, LayoutConstants.menuItemPanel.width, argFrame.rowHeight, LayoutConstants.menuItemPanel.radius, LayoutConstants.menuItemPanel.hasBorder, -4605511, LayoutConstants.menuItemPanel.borderWidth, -4605511, LayoutConstants.menuItemPanel.boxed);
			}
			else if (showHint) {
				drawSimpleBox(argGraphics, LayoutConstants.menuItemPanel.x, top, LayoutConstants.menuItemPanel.width, argFrame.rowHeight, LayoutConstants.menuItemPanel.radius, LayoutConstants.menuItemPanel.hasBorder, -1, LayoutConstants.menuItemPanel.borderWidth, -1, LayoutConstants.menuItemPanel.boxed);
			}
			else {
				drawSimpleBox(argGraphics, LayoutConstants.menuItemPanel.x, top, LayoutConstants.menuItemPanel.width, argFrame.rowHeight, LayoutConstants.menuItemPanel.radius, LayoutConstants.menuItemPanel.hasBorder, LayoutConstants.menuItemPanel.fillColor, LayoutConstants.menuItemPanel.borderWidth, bounds.fillColor, LayoutConstants.menuItemPanel.boxed);
			}
		}
		else if (argIndex == selectedRow && !atWrapBoundary && argFrame.selectable) {
			if (selectedBackground != null && !MainCanvas.hasPointer) {
				argGraphics.drawRegion(selectedBackground, 0, 0, LayoutConstants.menuItemPanel.width, argFrame.rowHeight, 0, LayoutConstants.menuItemPanel.x, top, Graphics.TOP | Graphics.LEFT);
			}
		}
		else if (argIndex == selectedRow && !atWrapBoundary && !argFrame.selectable) {
			drawBox(argGraphics, LayoutConstants.menuItemPanel.x, top, LayoutConstants.menuItemPanel.width, argFrame.rowHeight, LayoutConstants.menuItemPanel.radius, LayoutConstants.menuItemPanel.hasBorder, LayoutConstants.menuItemPanel.borderColor, LayoutConstants.menuItemPanel.borderWidth, 13421772, true, 13421772);
		}
		else if (normalBackground != null && !MainCanvas.hasPointer) {
			argGraphics.drawRegion(normalBackground, 0, 0, LayoutConstants.menuItemPanel.width, argFrame.rowHeight, 0, LayoutConstants.menuItemPanel.x, top, Graphics.TOP | Graphics.LEFT);
		}
		iconWidth = argFrame.width;
		iconHeight = argFrame.height;
		// For kind 7, strips are repeated down both edges. rowHeight / strip height gives their
		// count, and the leftover pixels are spread as gaps between them. For example, with
		// rowHeight 58 and a 16 px strip: 3 strips, remainder 10, gap 3, and a first offset of 2
		// because an odd gap rounds half up. The strips then sit at top+2, top+21 and top+40.
		if (argFrame.kind == 7) {
			if (stripImage != null && highlightStripImage != null) {
				final int stripCount = argFrame.rowHeight / stripImage.getHeight();
				final int mod = argFrame.rowHeight % stripImage.getHeight();
				int stripOffset = 0;
				int stripHeight = 0;
				if (mod > 0) {
					final int gap = mod / stripCount;
					stripOffset = 0 + ((mod / stripCount % 2 == 0) ? (mod / stripCount / 2) : (mod / stripCount / 2 + 1));
					stripHeight = 0 + gap;
				}
				y = top + stripOffset;
				leftStripX = LayoutConstants.menuItemPanel.x;
				for (int i = 0; i < stripCount; ++i) {
					final int currentStripY = y + i * stripImage.getHeight();
					if (!MainCanvas.hasPointer) {
						argGraphics.drawImage((argIndex == selectedRow) ? highlightStripImage : stripImage, leftStripX, currentStripY, Graphics.TOP | Graphics.LEFT);
						argGraphics.drawImage((argIndex == selectedRow) ? highlightStripImage : stripImage, rightStripX, currentStripY, Graphics.TOP | Graphics.RIGHT);
					}
					y += stripHeight;
				}
			}
			itemIcon = null;
			if (argFrame.image != null) {
				itemIcon = argFrame.image;
			}
			else if (itemProvider != null) {
				itemIcon = (Image)itemProvider.getItemImage(argIndex);
			}
			if (!MainCanvas.hasPointer) {
				argGraphics.setColor(-1);
				if (itemIcon != null) {
					argGraphics.fillRect(stripImage.getWidth() + 2 + iconAreaWidth / 2 - itemIcon.getWidth() / 2 - 3, top + argFrame.rowHeight / 2 - itemIcon.getHeight() / 2 - 3, itemIcon.getWidth() + 6, itemIcon.getHeight() + 6);
					argGraphics.drawRegion(itemIcon, 0, 0, itemIcon.getWidth(), itemIcon.getHeight(), 0, stripImage.getWidth() + 2 + iconAreaWidth / 2, top + argFrame.rowHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
				}
				else if (placeholderIcon != null) {
					argGraphics.fillRect(stripImage.getWidth() + 2 + iconAreaWidth / 2 - placeholderIcon.getWidth() / 2 - 3, top + argFrame.rowHeight / 2 - placeholderIcon.getHeight() / 2 - 3, placeholderIcon.getWidth() + 6, placeholderIcon.getHeight() + 6);
					argGraphics.drawRegion(placeholderIcon, 0, 0, placeholderIcon.getWidth(), placeholderIcon.getHeight(), 0, stripImage.getWidth() + 2 + iconAreaWidth / 2, top + argFrame.rowHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
				}
			}
			textX = stripImage.getWidth() + iconAreaWidth + 2;
			y = top + 1;
			// Text starts 1 px below the top unless the icon is taller than the text, in which
			// case it is centred against the icon.
			if (iconHeight > (argFrame.offsets.length - 1) * argFrame.style.lineHeight) {
				y = top + (iconHeight - (argFrame.offsets.length - 1) * argFrame.style.lineHeight >> 1) + LayoutConstants.badgeStyle.originY;
			}
			if (argFrame.name != null) {
				if (argFrame.style.kind == 1) {
					textRenderer.setStyle(argFrame.style.size, LayoutConstants.badgeStyle.fontStyle, (argIndex == selectedRow) ? selectedTextColor : normalTextColor);
				}
				else {
					argGraphics.setFont(Font.getFont(Font.FACE_SYSTEM, LayoutConstants.badgeStyle.fontStyle, LayoutConstants.badgeStyle.size));
					argGraphics.setColor((argIndex == selectedRow) ? selectedTextColor : normalTextColor);
				}
				drawTextLines(argGraphics, argFrame.name, argFrame.offsets, textX, 0, y, iconHeight, argFrame.style.lineHeight, false, argFrame.style, Graphics.TOP | Graphics.LEFT);
				if (argFrame.offsets.length > 0) {
					return;
				}
			}
			return;
		}
		else if (argFrame.kind == 2 || argFrame.kind == 3) {
			iconWidth = argFrame.width;
			iconHeight = argFrame.height;
			itemIcon = argFrame.image;
			if (argFrame.image == null && itemProvider != null) {
				itemIcon = (Image)itemProvider.getItemImage(argIndex);
			}
			if (!MainCanvas.hasPointer) {
				if (itemIcon != null) {
					argGraphics.drawRegion(itemIcon, 0, 0, itemIcon.getWidth(), itemIcon.getHeight(), 0, LayoutConstants.menuItemPanel.x + (argFrame.width >> 1), top + (argFrame.height >> 1) + LayoutConstants.badgeStyle.originY, Graphics.HCENTER | Graphics.VCENTER);
				}
				else if (placeholderIcon != null) {
					argGraphics.drawRegion(placeholderIcon, 0, 0, placeholderIcon.getWidth(), placeholderIcon.getHeight(), 0, LayoutConstants.menuItemPanel.x + (argFrame.width >> 1), top + (argFrame.height >> 1) + LayoutConstants.badgeStyle.originY, Graphics.HCENTER | Graphics.VCENTER);
				}
			}
		}
		else if (argFrame.kind == 4 || argFrame.kind == 5) {
			// On key devices, kinds 4 and 5 get their image or animator here, the same way
			// paintContent does on pointer devices.
			if (!MainCanvas.hasPointer) {
				if (argFrame.image != null) {
					itemIcon = argFrame.image;
				}
				else if (itemProvider != null) {
					final Object itemResult = itemProvider.getItemImage(argIndex);
					if (itemResult instanceof SpriteAnimator) {
						final SpriteAnimator animator = (SpriteAnimator)itemResult;
						cachedWidgets[argIndex] = animator;
						if (animator != null) {
							final int offsetX = (LayoutConstants.menuItemPanel.width - animator.frameWidth) / 2;
							final int offsetY = (argFrame.rowHeight - animator.frameHeight) / 2;
							argGraphics.setClip(bounds.x, bounds.y, bounds.width, bounds.height);
							animator.placeWithClip(LayoutConstants.menuItemPanel.x + offsetX, top + offsetY, 0, true);
							animator.start();
							itemIcon = animator.frames.getFrame(animator.frameIndex);
						}
					}
					else if (itemResult instanceof Image) {
						itemIcon = (Image)itemResult;
					}
				}
			}
			// A kind 4 row with an image shows only the image, and its text is not drawn.
			if (itemIcon != null && argFrame.kind == 4) {
				if (!MainCanvas.hasPointer) {
					argGraphics.setClip(bounds.x, bounds.y, bounds.width, bounds.height);
					argGraphics.drawImage(itemIcon, LayoutConstants.menuItemPanel.x + (LayoutConstants.menuItemPanel.width >> 1), top + (argFrame.rowHeight >> 1), Graphics.HCENTER | Graphics.VCENTER);
				}
				return;
			}
			// The text is centred horizontally and vertically within the row, and the selected row
			// is drawn bold.
			if (argFrame.name != null) {
				if (argFrame.style.kind == 1) {
					textRenderer.setStyle(argFrame.style.size, (argIndex == selectedRow) ? 1 : argFrame.style.fontStyle, (argIndex == selectedRow) ? selectedTextColor : normalTextColor);
				}
				else {
					argGraphics.setFont(Font.getFont(Font.FACE_SYSTEM, (argIndex == selectedRow) ? Font.STYLE_BOLD : argFrame.style.fontStyle, argFrame.style.size));
					argGraphics.setColor((argIndex == selectedRow) ? selectedTextColor : normalTextColor);
				}
				final int textHeight = (argFrame.offsets.length - 1) * argFrame.style.lineHeight;
				drawTextLines(argGraphics, argFrame.name, argFrame.offsets, LayoutConstants.menuItemPanel.width >> 1, 0, top + (argFrame.rowHeight - textHeight >> 1), 0, argFrame.style.lineHeight, false, argFrame.style, Graphics.HCENTER | Graphics.TOP);
			}
			return;
		}
		if (argFrame.kind != 4 && argFrame.kind != 5) {
			// Title lines start after the icon. secondaryX is where the lines that wrap below the
			// icon start.
			textX = LayoutConstants.menuItemPanel.x + iconWidth + LayoutConstants.badgeStyle.originX;
			secondaryX = LayoutConstants.menuItemPanel.x + LayoutConstants.iconStyle.originX;
			titleHeight = 0;
			final int lineSpacing = (argFrame.style.kind == 0) ? TextPager.getSpacingForSystemSize(argFrame.style.size) : TextPager.getSpacingForSize(argFrame.style.size);
			y = top + LayoutConstants.badgeStyle.originY + (lineSpacing >> 1);
		}
		// A kind 2 row with text, or a kind 3 row without a subtitle, is centred vertically
		// against its icon when the icon is taller.
		if (((argFrame.kind == 2 && argFrame.offsets.length > 0) || (argFrame.kind == 3 && argFrame.subtitle == null)) && iconHeight > (argFrame.offsets.length - 1) * argFrame.style.lineHeight) {
			y = top + (iconHeight - (argFrame.offsets.length - 1) * argFrame.style.lineHeight >> 1) + LayoutConstants.badgeStyle.originY;
		}
		if (argFrame.name != null && argFrame.kind != 4 && argFrame.kind != 5) {
			if (argFrame.style.kind == 1) {
				textRenderer.setStyle(argFrame.style.size, LayoutConstants.badgeStyle.fontStyle, (argIndex == selectedRow) ? selectedTextColor : normalTextColor);
			}
			else {
				argGraphics.setFont(Font.getFont(Font.FACE_SYSTEM, argFrame.style.fontStyle, argFrame.style.size));
				argGraphics.setColor((argIndex == selectedRow) ? selectedTextColor : normalTextColor);
			}
			if (argFrame.kind == 6) {
				if (argFrame.style.kind == 1) {
					textRenderer.setStyle(argFrame.style.size, 1, -16776961);
				}
				else {
					argGraphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, argFrame.style.size));
					argGraphics.setColor(-16776961);
				}
			}
			drawTextLines(argGraphics, argFrame.name, argFrame.offsets, textX, secondaryX, y, iconHeight, argFrame.style.lineHeight, false, argFrame.style, Graphics.TOP | Graphics.LEFT);
			if (argFrame.offsets.length > 0) {
				titleHeight = (argFrame.offsets.length - 1) * argFrame.style.lineHeight;
			}
		}
		// The subtitle starts just under the title. The icon height left beside it is passed on so
		// the line where drawing shifts to secondaryX matches the one layoutItem wrapped for.
		if (argFrame.subtitle != null && (argFrame.kind == 1 || argFrame.kind == 3)) {
			if (argFrame.style.kind == 1) {
				textRenderer.setStyle(argFrame.style.size, LayoutConstants.iconStyle.fontStyle, (argIndex == selectedRow) ? selectedSecondaryColor : normalSecondaryColor);
			}
			else {
				argGraphics.setFont(Font.getFont(Font.FACE_SYSTEM, LayoutConstants.iconStyle.fontStyle, argFrame.style.size));
				argGraphics.setColor((argIndex == selectedRow) ? selectedSecondaryColor : normalSecondaryColor);
			}
			int remainingHeight = iconHeight;
			if (argFrame.offsets.length > 0) {
				remainingHeight -= (argFrame.offsets.length - 1) * argFrame.style.lineHeight;
			}
			drawTextLines(argGraphics, argFrame.subtitle, argFrame.subtitleOffsets, textX, secondaryX, y + titleHeight, remainingHeight, LayoutConstants.iconStyle.lineHeight, true, argFrame.style, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Rebuilds a row's cached image at bounds.width × rowHeight: first the panel box, then
	 * drawItem at (0,0). Out-of-range indexes fall back to row 0. Any exception is swallowed, so
	 * on an empty list nothing happens.
	 */
	private void refreshItemImage(int argIndex) {
		try {
			if (argIndex < 0 || argIndex >= items.size()) {
				argIndex = 0;
			}
			final FrameEntry item = (FrameEntry)items.elementAt(argIndex);
			// The old image is dropped before allocating the new one so both are not referenced at
			// once.
			item.background = null;
			item.background = Image.createImage(bounds.width, item.rowHeight);
			final Graphics gfx = item.background.getGraphics();
			drawSimpleBox(gfx, 0, 0, item.background.getWidth(), item.background.getHeight(), bounds.radius, bounds.hasBorder, bounds.borderColor, bounds.borderWidth, bounds.fillColor, bounds.boxed);
			drawItem(item, argIndex, gfx, 0, 0);
		}
		catch (final Exception ex) {}
	}

	/**
	 * Counts the rows from firstVisibleIndex whose running height, with 1 px per row, stays within
	 * bounds.height. For example, with height 100 and 30 px rows the sums are 31, 62, 93 and 124,
	 * giving 3.
	 */
	private void computeVisibleCount() {
		int h = 0;
		visibleCount = 0;
		for (int i = firstVisibleIndex; i < itemCount; ++i) {
			if ((h += ((FrameEntry)items.elementAt(i)).rowHeight + 1) > bounds.height) {
				break;
			}
			++visibleCount;
		}
	}

	// Splits text into at most maxLines lines that fit between the given x bounds;
	// returns the start offset of each line followed by the end offset of the last one.
	private static int[] wrapText(final String text, final int left, final int overflowLeft, final int right, int heightLeft, final int maxLines, final int lineHeight, final boolean useOverflowLeft, final ItemMetrics style) {
		// Five slots hold the start offset plus up to four line ends, so maxLines may be at most
		// 4. Callers pass 2 or 4.
		final int[] offsets = new int[5];
		int count = 0;
		int splitIndex = -1;
		offsets[count++] = 0;
		for (int i = 0; i < maxLines; ++i) {
			final char[] chars = text.toCharArray();
			// When useOverflowLeft is set and the icon height is used up, the line gets the wider
			// span starting at overflowLeft.
			final int width = (heightLeft <= 0 && useOverflowLeft) ? (right - overflowLeft) : (right - left);
			final int lineStart = splitIndex + 1;
			int chunkEnd = 0;
			if (style.kind == 1) {
				if (i < maxLines - 1) {
					chunkEnd = textRenderer.truncateToWidth(chars, splitIndex + 1, chars.length - (splitIndex + 1), width, true, false);
				}
				else {
					final int fitted;
					// On the last allowed line, one character fewer is taken whenever the fitted
					// chunk stops before the end of the text.
					if (splitIndex + (fitted = textRenderer.truncateToWidth(chars, splitIndex + 1, chars.length - (splitIndex + 1), width, true, true)) < chars.length - 1) {
						chunkEnd = fitted - 1;
					}
					else {
						chunkEnd = fitted;
					}
				}
			}
			else if (style.kind == 0) {
				final Font font = graphics.getFont();
				if (i < maxLines - 1) {
					chunkEnd = fitTextLength(chars, font, width, splitIndex + 1, false, true);
				}
				else {
					chunkEnd = fitTextLength(chars, font, width, splitIndex + 1, true, false);
				}
			}
			splitIndex += chunkEnd;
			// Nothing fitting, or reaching the end, records the full text length as the final
			// offset and stops.
			if (chunkEnd <= 0 || splitIndex >= chars.length - 1) {
				offsets[count++] = text.length();
				break;
			}
			// Breaks after a following space, or else moves back to the last space after the line
			// start. For example, in "hello world foo" with 8 characters fitting, splitIndex 7 is
			// moved back to the space at 5, so the next line starts at 6.
			if (splitIndex + 1 < chars.length && chars[splitIndex + 1] == ' ') {
				++splitIndex;
			}
			else {
				// break at the last space inside the line, if there is one
				for (int backI = splitIndex; backI > lineStart; --backI) {
					if (chars[backI] == ' ') {
						splitIndex = backI;
						break;
					}
				}
			}
			// If the loop uses up maxLines before the end, the last offset stays below the text
			// length, which is how callers know to add an ellipsis.
			offsets[count++] = splitIndex + 1;
			heightLeft -= lineHeight;
		}
		final int[] splits = new int[count];
		System.arraycopy(offsets, 0, splits, 0, count);
		return splits;
	}

	/**
	 * Draws offsets.length - 1 lines spaced lineH apart. It switches to overflowX by the same
	 * remaining-height rule wrapText used, so each line lands where it was measured.
	 */
	private static void drawTextLines(final Graphics gfx, final String text, final int[] offsets, final int x, final int overflowX, final int y, int remainingHeight, final int lineH, final boolean useOverflowX, final ItemMetrics style, final int anchor) {
		int drawX = 0;
		for (int i = 0; i < offsets.length - 1; ++i) {
			final int chunkStart = offsets[i];
			final int chunkEnd = offsets[i + 1];
			drawX = ((remainingHeight <= 0 && useOverflowX) ? overflowX : x);
			if (style.kind == 1) {
				textRenderer.draw(gfx, text.toCharArray(), chunkStart, chunkEnd - chunkStart, drawX, y + i * lineH, anchor);
			}
			else if (style.kind == 0) {
				gfx.drawSubstring(text, chunkStart, chunkEnd - chunkStart, drawX, y + i * lineH, anchor);
			}
			remainingHeight -= lineH;
		}
	}

	// Turns line breaks and tabs into spaces, collapses repeated spaces and trims.
	private static String normalizeWhitespace(final String input) {
		// A null input is not replaced, so callers pass non-null text. For example, "a\r\n\tb  c "
		// becomes "a  b  c ", then "a b c ", and is trimmed to "a b c".
		String cur = input;
		if (input != null) {
			cur = StringUtils.replace(cur, "\r\n", " ");
			cur = cur.replace('\n', ' ');
			cur = cur.replace('\t', ' ');
		}
		while (cur.indexOf("  ") >= 0) {
			cur = StringUtils.replace(cur, "  ", " ");
		}
		return cur.trim();
	}

	@Override
	public final void onPointerPressed(final int x, final int y) {
		// Presses outside bounds do not set pressed, so neither dragging nor a tap selection can
		// follow them.
		if (itemCount <= 0) {
			return;
		}
		if (CommandScreen.hitTest(bounds, x, y)) {
			touchDownX = x;
			touchDownY = y;
			touchedIndex = itemIndexAt(x, y);
			// Touching a wrapAround list leaves the boundary state and marks the title for redraw.
			if (wrapAround) {
				atWrapBoundary = false;
				titleDirty = true;
			}
			pressed = true;
		}
	}

	@Override
	public final void onPointerDragged(final int x, final int y) {
		if (itemCount <= 0) {
			return;
		}
		// Movement under 10 px from the last touch point is ignored, so a tap with slight jitter
		// is not turned into a drag.
		if (Math.abs(y - touchDownY) > 10) {
			if (pressed && CommandScreen.hitTest(bounds, x, y)) {
				final int deltaY = y - touchDownY;
				firstRowY += deltaY;
				// Clamps the scroll. Content shorter than the viewport stays at the top, the first
				// row never moves below bounds.y, and the content's bottom never rises above the
				// viewport's bottom. For example, with bounds.y 20, height 100, contentHeight 300
				// and firstRowY -200, the bottom would be at 100, so firstRowY is set to -180.
				if (contentHeight < bounds.height) {
					firstRowY = bounds.y;
				}
				else if (firstRowY > bounds.y) {
					firstRowY = bounds.y;
				}
				else if (firstRowY + contentHeight < bounds.y + bounds.height) {
					firstRowY = bounds.y + bounds.height - contentHeight;
				}
				// The reference point moves with each applied step, so the next delta is measured
				// from here.
				touchDownX = x;
				touchDownY = y;
				repaint();
				dragging = true;
			}
		}
	}

	@Override
	public final void onPointerReleased(final int x, final int y) {
		if (itemCount <= 0) {
			return;
		}
		// A gesture that dragged never selects. A tap on a row selects it, refreshes the old and
		// new cached images, repaints and fires the select command.
		if (!dragging) {
			if (pressed && itemIndexAt(x, y) != -1) {
				final int oldIndex = selectedRow;
				selectedRow = itemIndexAt(x, y);
				if (commandListener != null && !items.isEmpty()) {
					if (MainCanvas.hasPointer) {
						refreshItemImage(oldIndex);
						refreshItemImage(selectedRow);
						clampScroll();
					}
					repaint();
					commandListener.commandAction(CommandScreen.selectCommand);
				}
				clampScroll();
			}
			else if (wrapAround && CommandScreen.hitTest(LayoutConstants.mainPanel, x, y)) {
				if (atWrapBoundary) {
					if (commandListener != null) {
						commandListener.commandAction(CommandScreen.selectCommand);
					}
				}
				else {
					atWrapBoundary = true;
				}
			}
		}
		// The press state is cleared on every release, including after a drag.
		touchedIndex = -111;
		dragging = false;
		pressed = false;
		repaint();
	}

	/**
	 * Finds the selected row's top by summing the heights above it, and leaves h as that row's
	 * height. It then moves firstRowY just enough to bring the whole row inside bounds. For
	 * example, with bounds 20–120, 30 px rows, firstRowY 20 and row 3 selected, the row spans
	 * 110–140, so firstRowY becomes 0.
	 */
	public final void clampScroll() {
		if (items.size() > 0 && itemCount > visibleCount) {
			int y = firstRowY;
			int i = 0;
			int h = 0;
			while (i <= selectedRow) {
				h = ((FrameEntry)items.elementAt(i)).rowHeight;
				if (i != selectedRow) {
					y += h;
				}
				++i;
			}
			if (y < bounds.y) {
				firstRowY += bounds.y - y;
			}
			else {
				if (y + h <= bounds.y + bounds.height) {
					return;
				}
				firstRowY -= y + h - (bounds.y + bounds.height);
			}
		}
	}

	/**
	 * Returns the first row whose last assigned touchArea contains the point, or -1 if none does.
	 */
	public final int itemIndexAt(final int x, final int y) {
		for (int i = 0; i < items.size(); ++i) {
			final FrameEntry item = (FrameEntry)items.elementAt(i);
			if (CommandScreen.hitTest(item.touchArea, x, y)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void onFocusChanged(final boolean argHasFocus) {
		if (cachedWidgets == null) {
			return;
		}
		for (int i = 0; i < cachedWidgets.length; ++i) {
			if (cachedWidgets[i] != null) {
				cachedWidgets[i].stop();
				cachedWidgets[i] = null;
			}
		}
	}
}
