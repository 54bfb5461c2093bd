package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ItemList extends CommandScreen {

	private Vector items;
	private int selectedIndex3;
	public int itemCount;
	private int firstVisibleIndex;
	private int visibleCount;
	public String emptyText;
	public String subtitle;
	public boolean busy;
	public boolean notifyOnChange;
	private Bounds bounds;
	public HeadlinesScreen itemProvider;
	public int scrollOffset2;
	private int normalTextColor;
	private int selectedTextColor;
	private int normalSecondaryColor;
	private int selectedSecondaryColor;
	public Image stripImage;
	public Image highlightImage2;
	public int textX;
	public int rightX;
	public static Image selectedBackground;
	public static Image normalBackground;
	public int iconAreaWidth;
	public boolean atWrapBoundary;
	public boolean wrapAround;
	public int contentHeight;
	public boolean showHint;
	public String hintText;
	public boolean pressed;
	private int touchedIndex;
	public boolean dragging;
	public static Image placeholderIcon;
	private SpriteAnimator[] cachedWidgets;

	public ItemList(final String argTitle, final int type, final Bounds argBounds) {
		super(argTitle);
		textX = 0;
		rightX = 0;
		iconAreaWidth = 0;
		touchedIndex = -1;
		emptyText = "No Items";
		notifyOnChange = true;
		items = new Vector(1, 1);
		bounds = ((argBounds == null) ? LayoutConstants.menuPanel : argBounds);
		stripImage = (Image)MainCanvas.images.get("strip");
		highlightImage2 = (Image)MainCanvas.images.get("highlighter");
		scrollOffset2 = bounds.y;
		contentHeight = 5;
	}

	public final void setColors(final int selectedText, final int normalText, final int selectedSecondary, final int normalSecondary) {
		selectedTextColor = selectedText;
		normalTextColor = normalText;
		selectedSecondaryColor = selectedSecondary;
		normalSecondaryColor = normalSecondary;
	}

	public final int computeTotalHeight() {
		int total = 0;
		for (int i = 0; i < items.size(); ++i) {
			total += ((FrameEntry)items.elementAt(i)).refCount;
		}
		return total;
	}

	public final void setBounds(final Bounds bounds2) {
		bounds = bounds2;
		scrollOffset2 = bounds.y;
	}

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
		computeVisibleCount();
		if (bounds.boxed) {
			drawSimpleBoxOnScreen(bounds.x, bounds.y, bounds.width, bounds.height, bounds.radius, bounds.hasFill, bounds.fillColor, bounds.borderWidth, bounds.borderColor, bounds.boxed);
		}
		else {
			drawBackground(bounds.x, bounds.y, bounds.width, bounds.height);
		}
		int displayY = scrollOffset2;
		Image itemIcon = null;
		if (showHint) {
			final int hintY = bounds.y - LayoutConstants.headerStyle.lineHeight - 1;
			graphics.setClip(bounds.x, hintY - LayoutConstants.headerStyle.lineHeight - 2, bounds.width, bounds.height);
			graphics.setColor(-1);
			graphics.fillRect(0, hintY - 1, screenWidth, LayoutConstants.headerStyle.lineHeight + 2);
			graphics.setColor(-16777216);
			graphics.drawRect(0, hintY - 1, LayoutConstants.menuItemPanel.width + LayoutConstants.mainScrollbar.margin, LayoutConstants.headerStyle.lineHeight + 1);
			drawTextOnScreen(hintText, 0, hintText.length(), LayoutConstants.menuItemPanel.width / 2, hintY + (LayoutConstants.headerStyle.lineHeight + 2) / 2, LayoutConstants.headerStyle.kind, LayoutConstants.headerStyle.size, LayoutConstants.headerStyle.fontStyle, LayoutConstants.headerStyle.color, LayoutConstants.headerStyle.flags, LayoutConstants.menuItemPanel.width, 4, 3);
			graphics.setClip(bounds.x, bounds.y, bounds.width, bounds.height);
		}
		if (MainCanvas.hasPointer) {
			int i = 0;
			while (i < itemCount) {
				final FrameEntry item = (FrameEntry)items.elementAt(i);
				if (displayY + item.refCount > bounds.y && displayY < bounds.y + bounds.height) {
					if (item.mask != null) {
						graphics.drawImage(item.mask, 0, displayY, 0);
						drawItem(item, i, graphics, 0, displayY);
					}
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
							graphics.fillRect(stripImage.getWidth() + 2 + iconAreaWidth / 2 - itemIcon.getWidth() / 2 - 3, displayY + item.refCount / 2 - itemIcon.getHeight() / 2 - 3, itemIcon.getWidth() + 6, itemIcon.getHeight() + 6);
							graphics.drawRegion(itemIcon, 0, 0, itemIcon.getWidth(), itemIcon.getHeight(), 0, stripImage.getWidth() + 2 + iconAreaWidth / 2, displayY + item.refCount / 2, 3);
						}
						else if (placeholderIcon != null) {
							graphics.fillRect(stripImage.getWidth() + 2 + iconAreaWidth / 2 - placeholderIcon.getWidth() / 2 - 3, displayY + item.refCount / 2 - placeholderIcon.getHeight() / 2 - 3, placeholderIcon.getWidth() + 6, placeholderIcon.getHeight() + 6);
							graphics.drawRegion(placeholderIcon, 0, 0, placeholderIcon.getWidth(), placeholderIcon.getHeight(), 0, stripImage.getWidth() + 2 + iconAreaWidth / 2, displayY + item.refCount / 2, 3);
						}
					}
					else if (item.kind == 2 || item.kind == 3) {
						itemIcon = item.image;
						if (item.image == null && itemProvider != null) {
							itemIcon = (Image)itemProvider.getItemImage(i);
						}
						if (itemIcon != null) {
							graphics.drawRegion(itemIcon, 0, 0, itemIcon.getWidth(), itemIcon.getHeight(), 0, LayoutConstants.menuItemPanel.x + (item.width >> 1), displayY + (item.height >> 1), 3);
						}
						else if (placeholderIcon != null) {
							graphics.drawRegion(placeholderIcon, 0, 0, placeholderIcon.getWidth(), placeholderIcon.getHeight(), 0, LayoutConstants.menuItemPanel.x + (item.width >> 1), displayY + (item.height >> 1), 3);
						}
					}
					else if (item.kind == 4 || item.kind == 5) {
						itemIcon = null;
						if (item.image != null) {
							itemIcon = item.image;
						}
						else if (itemProvider != null) {
							final Object itemResult = itemProvider.getItemImage(i);
							if (itemResult instanceof SpriteAnimator) {
								final SpriteAnimator animator = (SpriteAnimator)itemResult;
								cachedWidgets[i] = animator;
								if (animator != null) {
									final int offsetX = (LayoutConstants.menuItemPanel.width - animator.frameWidth) / 2;
									final int offsetY = (item.refCount - animator.frameHeight) / 2;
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
						if (itemIcon != null && item.kind == 4) {
							graphics.setClip(bounds.x, bounds.y, bounds.width, bounds.height);
							graphics.drawImage(itemIcon, LayoutConstants.menuItemPanel.x + (LayoutConstants.menuItemPanel.width >> 1), displayY + (item.refCount >> 1), 3);
						}
					}
				}
				item.owner = new Bounds(0, displayY, LayoutConstants.menuItemPanel.width, item.refCount, 0, 0, 0, 0, 0, false);
				displayY += item.refCount;
				if (displayY > bounds.y + bounds.height) {
					menuDirty = true;
					paintSoftKeys();
					break;
				}
				++i;
			}
		}
		else {
			for (int i = firstVisibleIndex; i < itemCount; ++i) {
				final FrameEntry item = (FrameEntry)items.elementAt(i);
				drawItem(item, i, graphics, 0, displayY);
				displayY += item.refCount;
				if (displayY > bounds.y + bounds.height) {
					menuDirty = true;
					paintSoftKeys();
					break;
				}
			}
		}
		if (MainCanvas.hasPointer) {
			if (itemCount > 1 && bounds.height < contentHeight) {
				int scrollDist = (scrollOffset2 < bounds.y) ? (-scrollOffset2 + bounds.y) : (scrollOffset2 - bounds.y);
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
			LayoutConstants.menuScrollbar.thumbHeight = (((bounds.height + 1) / itemCount < 5) ? 4 : ((bounds.height + 1) / itemCount));
			LayoutConstants.menuScrollbar.barHeight = itemCount * (bounds.height + 1) / itemCount;
			LayoutConstants.menuScrollbar.thumbY = bounds.y + selectedIndex3 * (bounds.height + 1) / itemCount;
			drawScrollBar(bounds, LayoutConstants.menuScrollbar);
		}
		if (itemCount <= 0 && (itemProvider == null || !itemProvider.drawBanner())) {
			drawWrappedText(emptyText, bounds.width / 2, bounds.y + 5, (pendingAction ? LayoutConstants.ghostStyle : LayoutConstants.badgeStyle).kind, LayoutConstants.iconStyle.fontStyle, (pendingAction ? LayoutConstants.ghostStyle : LayoutConstants.badgeStyle).size, -16777216, LayoutConstants.iconStyle.gap - 10, 17);
		}
		if (atWrapBoundary) {
			graphics.setColor(-16776961);
			graphics.drawRect(0, 0, screenWidth - 1, LayoutConstants.mainPanel.height - 1);
			graphics.drawRect(1, 1, screenWidth - 3, LayoutConstants.mainPanel.height - 3);
		}
	}

	@Override
	public final void onCustomKey(final int argIndex) {
		int i = selectedIndex3;
		if (i < 0) {
			i = 0;
		}
		selectedIndex3 = ((selectedIndex3 < 0) ? 0 : selectedIndex3);
		if (argIndex == PlatformKeys.keyRight) {
			if (wrapAround && !atWrapBoundary && selectedIndex3 == itemCount - 1) {
				atWrapBoundary = true;
			}
			else if (wrapAround && atWrapBoundary) {
				atWrapBoundary = false;
				selectedIndex3 = 0;
				firstVisibleIndex = 0;
			}
			else if (selectedIndex3 == itemCount - 1) {
				selectedIndex3 = 0;
				firstVisibleIndex = 0;
			}
			else if (selectedIndex3 < itemCount - 1) {
				++selectedIndex3;
			}
			if (!atWrapBoundary) {
				while (selectedIndex3 >= firstVisibleIndex + visibleCount) {
					++firstVisibleIndex;
					computeVisibleCount();
				}
			}
		}
		else if (argIndex == PlatformKeys.keyLeft) {
			if (wrapAround && !atWrapBoundary && selectedIndex3 == 0) {
				atWrapBoundary = true;
			}
			else if (wrapAround && atWrapBoundary) {
				atWrapBoundary = false;
				selectedIndex3 = 0;
				firstVisibleIndex = 0;
			}
			if (!atWrapBoundary) {
				if (selectedIndex3 == 0 && itemCount > 0) {
					selectedIndex3 = itemCount - 1;
					if (itemCount <= visibleCount) {
						firstVisibleIndex = 0;
					}
					else {
						selectIndex(selectedIndex3);
					}
				}
				else if (selectedIndex3 > 0) {
					--selectedIndex3;
					if (firstVisibleIndex > selectedIndex3) {
						--firstVisibleIndex;
					}
				}
			}
		}
		else if ((argIndex == PlatformKeys.keyFire || argIndex == PlatformKeys.keyMenu) && commandListener != null && ((!items.isEmpty() && ((FrameEntry)items.elementAt(selectedIndex3)).flagged) || (wrapAround && atWrapBoundary))) {
			commandListener.commandAction(CommandScreen.selectCommand);
			return;
		}
		if (MainCanvas.hasPointer) {
			refreshItemImage(i);
			refreshItemImage(selectedIndex3);
			clampScroll();
		}
		repaint();
	}

	@Override
	public final void onKeyReleased(final int type) {
	}

	@Override
	public final void onKeyPressed(final int type) {
		onCustomKey(type);
	}

	public final void addItem(final FrameEntry argFrame) {
		layoutItem(argFrame);
		items.addElement(argFrame);
		contentHeight += argFrame.refCount;
		if (MainCanvas.hasPointer) {
			refreshItemImage(itemCount);
		}
		++itemCount;
		notifyChanged();
	}

	public final FrameEntry getItem(final int position) {
		if (position < itemCount) {
			return (FrameEntry)items.elementAt(position);
		}
		return null;
	}

	public final void paint() {
		selectedIndex3 = 0;
		itemCount = 0;
		firstVisibleIndex = 0;
		contentHeight = 5;
		scrollOffset2 = bounds.y;
		items.removeAllElements();
	}

	public final void selectIndex(final int argIndex) {
		if (MainCanvas.hasPointer) {
			final int prevIndex = selectedIndex3;
			selectedIndex3 = argIndex;
			refreshItemImage(prevIndex);
			refreshItemImage(selectedIndex3);
			clampScroll();
		}
		else {
			if (argIndex > 0 && argIndex < itemCount) {
				selectedIndex3 = argIndex;
				visibleCount = 0;
				firstVisibleIndex = 0;
				computeVisibleCount();
				while (selectedIndex3 >= firstVisibleIndex + visibleCount) {
					++firstVisibleIndex;
					computeVisibleCount();
				}
			}
			else if (argIndex == 0) {
				selectedIndex3 = 0;
				firstVisibleIndex = 0;
			}
		}
	}

	public final int getSelectedIndex() {
		if (itemCount == 0) {
			return -1;
		}
		return selectedIndex3;
	}

	public final void notifyChanged() {
		if (notifyOnChange) {
			addCommand(CommandScreen.selectCommand);
		}
	}

	private void layoutItem(final FrameEntry argFrame) {
		int secondaryPaneHeight = 0;
		int itemHeight = 0;
		int effectiveHeight = 0;
		if (argFrame.kind == 7) {
			rightX = LayoutConstants.menuItemPanel.width;
			iconAreaWidth = LayoutConstants.menuItemPanel.x + 6 + 6 + argFrame.width;
			argFrame.refCount = ((argFrame.height > LayoutConstants.fallbackStyle.height) ? argFrame.height : LayoutConstants.fallbackStyle.height);
			if (argFrame.name != null) {
				argFrame.name = normalizeWhitespace(argFrame.name);
				if (argFrame.alignment.kind == 1) {
					textRenderer.setStyle(argFrame.alignment.size, LayoutConstants.badgeStyle.fontStyle, selectedTextColor);
				}
				else {
					graphics.setFont(Font.getFont(0, LayoutConstants.badgeStyle.fontStyle, argFrame.alignment.size));
				}
				argFrame.offsets = wrapText(argFrame.name, stripImage.getWidth() + iconAreaWidth + 2 + stripImage.getWidth(), LayoutConstants.iconStyle.originX, LayoutConstants.badgeStyle.originX + LayoutConstants.badgeStyle.gap, 0, 2, argFrame.alignment.lineHeight, false, argFrame.alignment);
				final int n = argFrame.offsets[argFrame.offsets.length - 1];
				if (n < argFrame.name.length()) {
					argFrame.name = argFrame.name.substring(0, n - 1) + '\u2026';
				}
				return;
			}
		}
		else {
			if (argFrame.kind == 4) {
				argFrame.refCount = ((argFrame.height > LayoutConstants.fallbackStyle.height) ? (argFrame.height + (LayoutConstants.menuItemPanel.borderWidth << 2)) : LayoutConstants.fallbackStyle.height);
				if (argFrame.alignment.kind == 1) {
					textRenderer.setStyle(argFrame.alignment.size, 1, argFrame.alignment.color);
				}
				else {
					graphics.setFont(Font.getFont(0, 1, argFrame.alignment.size));
				}
				if (argFrame.name != null) { // an image-only row has no name
					argFrame.offsets = wrapText(argFrame.name, 0 + LayoutConstants.badgeStyle.originX, LayoutConstants.iconStyle.originX, LayoutConstants.badgeStyle.originX + LayoutConstants.badgeStyle.gap, 0, 4, argFrame.alignment.lineHeight, false, argFrame.alignment);
				}
				final int n2;
				if ((n2 = (argFrame.offsets.length - 1) * argFrame.alignment.lineHeight) > argFrame.refCount) {
					argFrame.refCount = n2;
				}
				return;
			}
			if (argFrame.kind == 5) {
				if (argFrame.alignment.kind == 1) {
					textRenderer.setStyle(argFrame.alignment.size, 1, argFrame.alignment.color);
				}
				else {
					graphics.setFont(Font.getFont(0, 1, argFrame.alignment.size));
				}
				if (argFrame.name != null) { // an image-only row has no name
					argFrame.offsets = wrapText(argFrame.name, 0 + LayoutConstants.badgeStyle.originX, LayoutConstants.iconStyle.originX, LayoutConstants.badgeStyle.originX + LayoutConstants.badgeStyle.gap, 0, 4, argFrame.alignment.lineHeight, false, argFrame.alignment);
				}
				argFrame.refCount = (argFrame.offsets.length - 1) * argFrame.alignment.lineHeight;
				if (argFrame.refCount < LayoutConstants.statusBar.height) {
					argFrame.refCount = LayoutConstants.statusBar.height;
				}
				if (MainCanvas.hasPointer) {
					argFrame.refCount += 12 + 2;
				}
				return;
			}
			if (argFrame.kind == 6) {
				argFrame.width = 0;
				argFrame.height = 0;
			}
			if (argFrame.kind == 2 || argFrame.kind == 3) {
				if (argFrame.width <= 0) {
					effectiveHeight = (argFrame.width = 0 + LayoutConstants.progressIcon.width + 2);
				}
				else {
					effectiveHeight = (argFrame.width += 2);
				}
				if (argFrame.height <= 0) {
					itemHeight = (argFrame.height = 0 + LayoutConstants.progressIcon.height + 2);
				}
				else {
					itemHeight = (argFrame.height += 2);
				}
			}
			if (argFrame.name != null) {
				argFrame.name = normalizeWhitespace(argFrame.name);
				if (argFrame.kind == 6) {
					if (argFrame.alignment.kind == 1) {
						textRenderer.setStyle(argFrame.alignment.size, 1, -16776961);
					}
					else {
						graphics.setFont(Font.getFont(0, 1, argFrame.alignment.size));
					}
					argFrame.offsets = wrapText(argFrame.name, 0 + LayoutConstants.badgeStyle.originX + effectiveHeight, LayoutConstants.iconStyle.originX, LayoutConstants.badgeStyle.originX + LayoutConstants.badgeStyle.gap, itemHeight, 4, argFrame.alignment.lineHeight, false, argFrame.alignment);
				}
				else {
					if (argFrame.alignment.kind == 1) {
						textRenderer.setStyle(argFrame.alignment.size, LayoutConstants.badgeStyle.fontStyle, selectedTextColor);
					}
					else {
						graphics.setFont(Font.getFont(0, LayoutConstants.badgeStyle.fontStyle, argFrame.alignment.size));
					}
					argFrame.offsets = wrapText(argFrame.name, LayoutConstants.badgeStyle.originX + effectiveHeight, LayoutConstants.iconStyle.originX, LayoutConstants.badgeStyle.originX + LayoutConstants.badgeStyle.gap, itemHeight, 2, argFrame.alignment.lineHeight, false, argFrame.alignment);
				}
				argFrame.refCount = (argFrame.offsets.length - 1) * argFrame.alignment.lineHeight + (LayoutConstants.badgeStyle.originY << 1);
				if (argFrame.refCount < itemHeight && (argFrame.kind == 2 || argFrame.kind == 3)) {
					argFrame.refCount = itemHeight;
					secondaryPaneHeight = itemHeight - (argFrame.offsets.length - 1) * argFrame.alignment.lineHeight;
				}
				final int n3;
				if ((n3 = argFrame.offsets[argFrame.offsets.length - 1]) < argFrame.name.length()) {
					argFrame.name = argFrame.name.substring(0, n3 - 1) + '\u2026';
				}
				if (MainCanvas.hasPointer && argFrame.kind == 1 && argFrame.key == null) {
					argFrame.refCount += 10;
				}
			}
			if (argFrame.key != null && (argFrame.kind == 1 || argFrame.kind == 3)) {
				argFrame.refCount -= secondaryPaneHeight;
				argFrame.frameTimes = new int[0];
				argFrame.key = normalizeWhitespace(argFrame.key);
				if (argFrame.alignment.kind == 1) {
					textRenderer.setStyle(argFrame.alignment.size, LayoutConstants.iconStyle.fontStyle, selectedTextColor);
				}
				else {
					graphics.setFont(Font.getFont(0, LayoutConstants.badgeStyle.fontStyle, argFrame.alignment.size));
				}
				final int n4 = itemHeight - (argFrame.offsets.length - 1) * argFrame.alignment.lineHeight;
				argFrame.frameTimes = wrapText(argFrame.key, LayoutConstants.badgeStyle.originX + effectiveHeight, LayoutConstants.iconStyle.originX, LayoutConstants.badgeStyle.originX + LayoutConstants.iconStyle.gap, n4, 2, LayoutConstants.iconStyle.lineHeight, true, argFrame.alignment);
				argFrame.refCount += (argFrame.frameTimes.length - 1) * LayoutConstants.iconStyle.lineHeight;
				final int n5;
				if ((n5 = argFrame.frameTimes[argFrame.frameTimes.length - 1]) < argFrame.key.length()) {
					argFrame.key = argFrame.key.substring(0, n5 - 1) + '\u2026';
				}
			}
			if (argFrame.kind != 1 && argFrame.kind != 3) {
				argFrame.key = null;
			}
			if (LayoutConstants.menuItemPanel.borderWidth > 0) {
				argFrame.refCount += LayoutConstants.menuItemPanel.borderWidth;
			}
		}
	}

	private void drawItem(final FrameEntry argFrame, final int argIndex, final Graphics argGraphics, final int left, final int top) {
		if (!MainCanvas.hasPointer) {
			argGraphics.setClip(bounds.x, bounds.y, bounds.width, bounds.height);
		}
		int textX2 = 0;
		int secondaryX = 0;
		int iconWidth = 0;
		int iconHeight = 0;
		int y = 0;
		int totalHeight = 0;
		Image itemIcon = argFrame.image;
		if (LayoutConstants.menuItemPanel.boxed) {
			argGraphics.setColor(LayoutConstants.menuItemPanel.borderColor);
			if (MainCanvas.hasPointer) {
				argFrame.owner = new Bounds(0, top, LayoutConstants.menuItemPanel.width, argFrame.refCount, 0, 0, 0, 0, 0, false);
			}
			if (argIndex == selectedIndex3 && !atWrapBoundary && argFrame.flagged && argFrame.kind == 7) {
				drawBox(argGraphics, LayoutConstants.menuItemPanel.x, top, LayoutConstants.menuItemPanel.width, argFrame.refCount, LayoutConstants.menuItemPanel.radius, LayoutConstants.menuItemPanel.hasFill, -5807261, LayoutConstants.menuItemPanel.borderWidth, -5807261, LayoutConstants.menuItemPanel.boxed, -5807261);
			}
			else if (argIndex == selectedIndex3 && !atWrapBoundary && argFrame.flagged) {
				if (showHint) {
					drawBox(argGraphics, LayoutConstants.menuItemPanel.x, top, LayoutConstants.menuItemPanel.width, argFrame.refCount, LayoutConstants.menuItemPanel.radius, LayoutConstants.menuItemPanel.hasFill, argFrame.repeating ? -16776961 : -1081988, LayoutConstants.menuItemPanel.borderWidth, -2151127, LayoutConstants.menuItemPanel.boxed, -1081988);
				}
				else {
					drawBox(argGraphics, LayoutConstants.menuItemPanel.x, top, LayoutConstants.menuItemPanel.width, argFrame.refCount, LayoutConstants.menuItemPanel.radius, LayoutConstants.menuItemPanel.hasFill, argFrame.repeating ? -16776961 : LayoutConstants.menuItemPanel.fillColor, LayoutConstants.menuItemPanel.borderWidth, LayoutConstants.menuItemPanel.borderColor, LayoutConstants.menuItemPanel.boxed, LayoutConstants.menuItemPanel.dividerColor);
				}
			}
			else if (argIndex == selectedIndex3 && !atWrapBoundary && !argFrame.flagged) {
				drawSimpleBox(argGraphics, LayoutConstants.menuItemPanel.x, top, LayoutConstants.menuItemPanel.width, argFrame.refCount, LayoutConstants.menuItemPanel.radius, 0, LayoutConstants.menuItemPanel.fillColor, LayoutConstants.menuItemPanel.borderWidth, 13421772, true);
			}
			else if (argFrame.kind == 7) {
				drawSimpleBox(argGraphics, LayoutConstants.menuItemPanel.x, top, LayoutConstants.menuItemPanel.width, argFrame.refCount, LayoutConstants.menuItemPanel.radius, LayoutConstants.menuItemPanel.hasFill, -4605511, LayoutConstants.menuItemPanel.borderWidth, -4605511, LayoutConstants.menuItemPanel.boxed);
			}
			else if (showHint) {
				drawSimpleBox(argGraphics, LayoutConstants.menuItemPanel.x, top, LayoutConstants.menuItemPanel.width, argFrame.refCount, LayoutConstants.menuItemPanel.radius, LayoutConstants.menuItemPanel.hasFill, -1, LayoutConstants.menuItemPanel.borderWidth, -1, LayoutConstants.menuItemPanel.boxed);
			}
			else {
				drawSimpleBox(argGraphics, LayoutConstants.menuItemPanel.x, top, LayoutConstants.menuItemPanel.width, argFrame.refCount, LayoutConstants.menuItemPanel.radius, LayoutConstants.menuItemPanel.hasFill, LayoutConstants.menuItemPanel.borderColor, LayoutConstants.menuItemPanel.borderWidth, bounds.borderColor, LayoutConstants.menuItemPanel.boxed);
			}
		}
		else if (argIndex == selectedIndex3 && !atWrapBoundary && argFrame.flagged) {
			if (selectedBackground != null && !MainCanvas.hasPointer) {
				argGraphics.drawRegion(selectedBackground, 0, 0, LayoutConstants.menuItemPanel.width, argFrame.refCount, 0, LayoutConstants.menuItemPanel.x, top, 20);
			}
		}
		else if (argIndex == selectedIndex3 && !atWrapBoundary && !argFrame.flagged) {
			drawBox(argGraphics, LayoutConstants.menuItemPanel.x, top, LayoutConstants.menuItemPanel.width, argFrame.refCount, LayoutConstants.menuItemPanel.radius, LayoutConstants.menuItemPanel.hasFill, LayoutConstants.menuItemPanel.fillColor, LayoutConstants.menuItemPanel.borderWidth, 13421772, true, 13421772);
		}
		else if (normalBackground != null && !MainCanvas.hasPointer) {
			argGraphics.drawRegion(normalBackground, 0, 0, LayoutConstants.menuItemPanel.width, argFrame.refCount, 0, LayoutConstants.menuItemPanel.x, top, 20);
		}
		iconWidth = argFrame.width;
		iconHeight = argFrame.height;
		if (argFrame.kind == 7) {
			if (stripImage != null && highlightImage2 != null) {
				final int stripCount = argFrame.refCount / stripImage.getHeight();
				final int mod = argFrame.refCount % stripImage.getHeight();
				int stripOffset = 0;
				int stripHeight = 0;
				if (mod > 0) {
					final int gap = mod / stripCount;
					stripOffset = 0 + ((mod / stripCount % 2 == 0) ? (mod / stripCount / 2) : (mod / stripCount / 2 + 1));
					stripHeight = 0 + gap;
				}
				y = top + stripOffset;
				textX = LayoutConstants.menuItemPanel.x;
				for (int i = 0; i < stripCount; ++i) {
					final int currentStripY = y + i * stripImage.getHeight();
					if (!MainCanvas.hasPointer) {
						argGraphics.drawImage((argIndex == selectedIndex3) ? highlightImage2 : stripImage, textX, currentStripY, 20);
						argGraphics.drawImage((argIndex == selectedIndex3) ? highlightImage2 : stripImage, rightX, currentStripY, 24);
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
					argGraphics.fillRect(stripImage.getWidth() + 2 + iconAreaWidth / 2 - itemIcon.getWidth() / 2 - 3, top + argFrame.refCount / 2 - itemIcon.getHeight() / 2 - 3, itemIcon.getWidth() + 6, itemIcon.getHeight() + 6);
					argGraphics.drawRegion(itemIcon, 0, 0, itemIcon.getWidth(), itemIcon.getHeight(), 0, stripImage.getWidth() + 2 + iconAreaWidth / 2, top + argFrame.refCount / 2, 3);
				}
				else if (placeholderIcon != null) {
					argGraphics.fillRect(stripImage.getWidth() + 2 + iconAreaWidth / 2 - placeholderIcon.getWidth() / 2 - 3, top + argFrame.refCount / 2 - placeholderIcon.getHeight() / 2 - 3, placeholderIcon.getWidth() + 6, placeholderIcon.getHeight() + 6);
					argGraphics.drawRegion(placeholderIcon, 0, 0, placeholderIcon.getWidth(), placeholderIcon.getHeight(), 0, stripImage.getWidth() + 2 + iconAreaWidth / 2, top + argFrame.refCount / 2, 3);
				}
			}
			textX2 = stripImage.getWidth() + iconAreaWidth + 2;
			y = top + 1;
			if (iconHeight > (argFrame.offsets.length - 1) * argFrame.alignment.lineHeight) {
				y = top + (iconHeight - (argFrame.offsets.length - 1) * argFrame.alignment.lineHeight >> 1) + LayoutConstants.badgeStyle.originY;
			}
			if (argFrame.name != null) {
				if (argFrame.alignment.kind == 1) {
					textRenderer.setStyle(argFrame.alignment.size, LayoutConstants.badgeStyle.fontStyle, (argIndex == selectedIndex3) ? selectedTextColor : normalTextColor);
				}
				else {
					argGraphics.setFont(Font.getFont(0, LayoutConstants.badgeStyle.fontStyle, LayoutConstants.badgeStyle.size));
					argGraphics.setColor((argIndex == selectedIndex3) ? selectedTextColor : normalTextColor);
				}
				drawTextLines(argGraphics, argFrame.name, argFrame.offsets, textX2, 0, y, iconHeight, argFrame.alignment.lineHeight, false, argFrame.alignment, 20);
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
					argGraphics.drawRegion(itemIcon, 0, 0, itemIcon.getWidth(), itemIcon.getHeight(), 0, LayoutConstants.menuItemPanel.x + (argFrame.width >> 1), top + (argFrame.height >> 1) + LayoutConstants.badgeStyle.originY, 3);
				}
				else if (placeholderIcon != null) {
					argGraphics.drawRegion(placeholderIcon, 0, 0, placeholderIcon.getWidth(), placeholderIcon.getHeight(), 0, LayoutConstants.menuItemPanel.x + (argFrame.width >> 1), top + (argFrame.height >> 1) + LayoutConstants.badgeStyle.originY, 3);
				}
			}
		}
		else if (argFrame.kind == 4 || argFrame.kind == 5) {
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
							final int offsetY = (argFrame.refCount - animator.frameHeight) / 2;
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
			if (itemIcon != null && argFrame.kind == 4) {
				if (!MainCanvas.hasPointer) {
					argGraphics.setClip(bounds.x, bounds.y, bounds.width, bounds.height);
					argGraphics.drawImage(itemIcon, LayoutConstants.menuItemPanel.x + (LayoutConstants.menuItemPanel.width >> 1), top + (argFrame.refCount >> 1), 3);
				}
				return;
			}
			if (argFrame.name != null) {
				if (argFrame.alignment.kind == 1) {
					textRenderer.setStyle(argFrame.alignment.size, (argIndex == selectedIndex3) ? 1 : argFrame.alignment.fontStyle, (argIndex == selectedIndex3) ? selectedTextColor : normalTextColor);
				}
				else {
					argGraphics.setFont(Font.getFont(0, (argIndex == selectedIndex3) ? 1 : argFrame.alignment.fontStyle, argFrame.alignment.size));
					argGraphics.setColor((argIndex == selectedIndex3) ? selectedTextColor : normalTextColor);
				}
				final int n = (argFrame.offsets.length - 1) * argFrame.alignment.lineHeight;
				drawTextLines(argGraphics, argFrame.name, argFrame.offsets, LayoutConstants.menuItemPanel.width >> 1, 0, top + (argFrame.refCount - n >> 1), 0, argFrame.alignment.lineHeight, false, argFrame.alignment, 17);
			}
			return;
		}
		if (argFrame.kind != 4 && argFrame.kind != 5) {
			textX2 = LayoutConstants.menuItemPanel.x + iconWidth + LayoutConstants.badgeStyle.originX;
			secondaryX = LayoutConstants.menuItemPanel.x + LayoutConstants.iconStyle.originX;
			totalHeight = 0;
			final int lineSpacing = (argFrame.alignment.kind == 0) ? TextPager.getSpacingForStyle(argFrame.alignment.size) : TextPager.getSpacingForSize(argFrame.alignment.size);
			y = top + LayoutConstants.badgeStyle.originY + (lineSpacing >> 1);
		}
		if (((argFrame.kind == 2 && argFrame.offsets.length > 0) || (argFrame.kind == 3 && argFrame.key == null)) && iconHeight > (argFrame.offsets.length - 1) * argFrame.alignment.lineHeight) {
			y = top + (iconHeight - (argFrame.offsets.length - 1) * argFrame.alignment.lineHeight >> 1) + LayoutConstants.badgeStyle.originY;
		}
		if (argFrame.name != null && argFrame.kind != 4 && argFrame.kind != 5) {
			if (argFrame.alignment.kind == 1) {
				textRenderer.setStyle(argFrame.alignment.size, LayoutConstants.badgeStyle.fontStyle, (argIndex == selectedIndex3) ? selectedTextColor : normalTextColor);
			}
			else {
				argGraphics.setFont(Font.getFont(0, argFrame.alignment.fontStyle, argFrame.alignment.size));
				argGraphics.setColor((argIndex == selectedIndex3) ? selectedTextColor : normalTextColor);
			}
			if (argFrame.kind == 6) {
				if (argFrame.alignment.kind == 1) {
					textRenderer.setStyle(argFrame.alignment.size, 1, -16776961);
				}
				else {
					argGraphics.setFont(Font.getFont(0, 1, argFrame.alignment.size));
					argGraphics.setColor(-16776961);
				}
			}
			drawTextLines(argGraphics, argFrame.name, argFrame.offsets, textX2, secondaryX, y, iconHeight, argFrame.alignment.lineHeight, false, argFrame.alignment, 20);
			if (argFrame.offsets.length > 0) {
				totalHeight = (argFrame.offsets.length - 1) * argFrame.alignment.lineHeight;
			}
		}
		if (argFrame.key != null && (argFrame.kind == 1 || argFrame.kind == 3)) {
			if (argFrame.alignment.kind == 1) {
				textRenderer.setStyle(argFrame.alignment.size, LayoutConstants.iconStyle.fontStyle, (argIndex == selectedIndex3) ? selectedSecondaryColor : normalSecondaryColor);
			}
			else {
				argGraphics.setFont(Font.getFont(0, LayoutConstants.iconStyle.fontStyle, argFrame.alignment.size));
				argGraphics.setColor((argIndex == selectedIndex3) ? selectedSecondaryColor : normalSecondaryColor);
			}
			int h = iconHeight;
			if (argFrame.offsets.length > 0) {
				h -= (argFrame.offsets.length - 1) * argFrame.alignment.lineHeight;
			}
			drawTextLines(argGraphics, argFrame.key, argFrame.frameTimes, textX2, secondaryX, y + totalHeight, h, LayoutConstants.iconStyle.lineHeight, true, argFrame.alignment, 20);
		}
	}

	private void refreshItemImage(int argIndex) {
		try {
			if (argIndex < 0 || argIndex >= items.size()) {
				argIndex = 0;
			}
			final FrameEntry item = (FrameEntry)items.elementAt(argIndex);
			item.mask = null;
			item.mask = Image.createImage(bounds.width, item.refCount);
			final Graphics gfx = item.mask.getGraphics();
			drawSimpleBox(gfx, 0, 0, item.mask.getWidth(), item.mask.getHeight(), bounds.radius, bounds.hasFill, bounds.fillColor, bounds.borderWidth, bounds.borderColor, bounds.boxed);
			drawItem(item, argIndex, gfx, 0, 0);
		}
		catch (final Exception ex) {}
	}

	private void computeVisibleCount() {
		int h = 0;
		visibleCount = 0;
		for (int i = firstVisibleIndex; i < itemCount; ++i) {
			if ((h += ((FrameEntry)items.elementAt(i)).refCount + 1) > bounds.height) {
				break;
			}
			++visibleCount;
		}
	}

	// Splits text into at most argLines lines that fit between the given x bounds;
	// returns the start offset of each line followed by the end offset of the last one.
	private static int[] wrapText(final String argText, final int left, final int overflowLeft, final int right, int argOffset, final int argLines, final int argLineHeight, final boolean useOverflowLeft, final ItemMetrics argStyle) {
		final int[] offsets = new int[5];
		int oc = 0;
		int splitIndex = -1;
		offsets[oc++] = 0;
		for (int i = 0; i < argLines; ++i) {
			final char[] chunk = argText.toCharArray();
			final int width = (argOffset <= 0 && useOverflowLeft) ? (right - overflowLeft) : (right - left);
			final int lineStart = splitIndex + 1;
			int chunkEnd = 0;
			if (argStyle.kind == 1) {
				if (i < argLines - 1) {
					chunkEnd = textRenderer.truncateToWidth(chunk, splitIndex + 1, chunk.length - (splitIndex + 1), width, true, false);
				}
				else {
					final int n5;
					if (splitIndex + (n5 = textRenderer.truncateToWidth(chunk, splitIndex + 1, chunk.length - (splitIndex + 1), width, true, true)) < chunk.length - 1) {
						chunkEnd = n5 - 1;
					}
					else {
						chunkEnd = n5;
					}
				}
			}
			else if (argStyle.kind == 0) {
				final Font font = graphics.getFont();
				if (i < argLines - 1) {
					chunkEnd = fitTextLength(chunk, font, width, splitIndex + 1, false, true);
				}
				else {
					chunkEnd = fitTextLength(chunk, font, width, splitIndex + 1, true, false);
				}
			}
			splitIndex += chunkEnd;
			if (chunkEnd <= 0 || splitIndex >= chunk.length - 1) {
				offsets[oc++] = argText.length();
				break;
			}
			if (splitIndex + 1 < chunk.length && chunk[splitIndex + 1] == ' ') {
				++splitIndex;
			}
			else {
				// break at the last space inside the line, if there is one
				for (int backI = splitIndex; backI > lineStart; --backI) {
					if (chunk[backI] == ' ') {
						splitIndex = backI;
						break;
					}
				}
			}
			offsets[oc++] = splitIndex + 1;
			argOffset -= argLineHeight;
		}
		final int[] splits = new int[oc];
		System.arraycopy(offsets, 0, splits, 0, oc);
		return splits;
	}

	private static void drawTextLines(final Graphics gfx, final String text, final int[] offsets, final int x, final int overflowX, final int y, int remainingHeight, final int lineH, final boolean useOverflowX, final ItemMetrics style, final int flags) {
		int drawX = 0;
		for (int i = 0; i < offsets.length - 1; ++i) {
			final int chunkStart = offsets[i];
			final int chunkEnd = offsets[i + 1];
			drawX = ((remainingHeight <= 0 && useOverflowX) ? overflowX : x);
			if (style.kind == 1) {
				textRenderer.draw(gfx, text.toCharArray(), chunkStart, chunkEnd - chunkStart, drawX, y + i * lineH, flags);
			}
			else if (style.kind == 0) {
				final char[] txt = text.toCharArray();
				gfx.drawSubstring(new String(txt), chunkStart, chunkEnd - chunkStart, drawX, y + i * lineH, flags);
			}
			remainingHeight -= lineH;
		}
	}

	// Turns line breaks and tabs into spaces, collapses repeated spaces and trims.
	private static String normalizeWhitespace(final String input) {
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
		if (itemCount <= 0) {
			return;
		}
		if (CommandScreen.hitTest(bounds, x, y)) {
			touchDownX = x;
			touchDownY = y;
			touchedIndex = itemIndexAt(x, y);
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
		if (Math.abs(y - touchDownY) > 10) {
			if (pressed && CommandScreen.hitTest(bounds, x, y)) {
				final int deltaY = y - touchDownY;
				scrollOffset2 += deltaY;
				if (contentHeight < bounds.height) {
					scrollOffset2 = bounds.y;
				}
				else if (scrollOffset2 > bounds.y) {
					scrollOffset2 = bounds.y;
				}
				else if (scrollOffset2 + contentHeight < bounds.y + bounds.height) {
					scrollOffset2 = bounds.y + bounds.height - contentHeight;
				}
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
		if (!dragging) {
			if (pressed && itemIndexAt(x, y) != -1) {
				final int oldIndex = selectedIndex3;
				selectedIndex3 = itemIndexAt(x, y);
				if (commandListener != null && !items.isEmpty()) {
					if (MainCanvas.hasPointer) {
						refreshItemImage(oldIndex);
						refreshItemImage(selectedIndex3);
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
		touchedIndex = -111;
		dragging = false;
		pressed = false;
		repaint();
	}

	public final void clampScroll() {
		if (items.size() > 0 && itemCount > visibleCount) {
			int y = scrollOffset2;
			int i = 0;
			int h = 0;
			while (i <= selectedIndex3) {
				h = ((FrameEntry)items.elementAt(i)).refCount;
				if (i != selectedIndex3) {
					y += h;
				}
				++i;
			}
			if (y < bounds.y) {
				scrollOffset2 += bounds.y - y;
			}
			else {
				if (y + h <= bounds.y + bounds.height) {
					return;
				}
				scrollOffset2 -= y + h - (bounds.y + bounds.height);
			}
		}
	}

	public final int itemIndexAt(final int x, final int y) {
		for (int i = 0; i < items.size(); ++i) {
			final FrameEntry item = (FrameEntry)items.elementAt(i);
			if (CommandScreen.hitTest(item.owner, x, y)) {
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
