package unnamed;

import com.galneno.indiui.IndiCommand;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public final class ItemProvider
extends TabbedScreen
implements IndiCommandListener, Host, CommandListener, BooleanListener
{
		public CategoryAdapter listAdapter;
		public ArticleCursor articles = new ArticleCursor();
		public final IndiCommand backCommand;
		private final IndiCommand shareCommand;
		private final IndiCommand copyCommand;
		private boolean loading;
		public final IndiCommand toggleCommand;
		private IndiCommand menuCommand;
		public final IndiCommand addToListCommand;
		public final IndiCommand homeCommand;
		public final IndiCommand retryCommand;
		public final IndiCommand settingsCommand;
		public final IndiCommand pushCommand;
		private String[] jLabelParts;
		private String[] kLabelParts;
		private String[] mLabelParts;
		private final IndiCommand refreshCommand;
		private final IndiCommand inviteCommand;
		public final IndiCommand languageCommand;
		public final IndiCommand sendToFriendCommand;
		public final Command sendCommand;
		private final Command feedbackSubmitCommand;
		public final Command cancelCommand;
		public final IndiCommand feedbackCommand;
		private final IndiCommand signOutCommand;
		private final IndiCommand exitCommand;
		private final IndiCommand deleteCommand;
		private final IndiCommand deleteAllCommand;
		public final IndiCommand saveListCommand;
		private ChoiceList selectionMenu;
		private Form feedbackForm;
		private Form sendToFriendForm;
		private TextField feedbackField;
		private TextField contactField;
		private String shareUrl;
		private boolean needsRefresh;
		private static final int[] sortOrder = { 1, 1, 0 };
		public boolean autoSelect;
		public boolean pendingSync;
		private IndiCommand notificationCommand;
		public boolean refreshRequested;

		public ItemProvider()
		{
				super("Categories", false, 1);
				this.backCommand = new IndiCommand(AppCanvas.strings[41], null, null, 4, 1);
				this.shareCommand = new IndiCommand(AppCanvas.strings[42], null, null, 4, 1);
				this.copyCommand = new IndiCommand(AppCanvas.strings[44], null, null, 4, 1);
				this.toggleCommand = new IndiCommand(AppCanvas.strings[47], (!AppCanvas.debugMode) ? "[5]" : null, null, 4, 1);
				this.jLabelParts = StringUtils.split(AppCanvas.strings[48], "##");
				this.addToListCommand = new IndiCommand(this.jLabelParts[0], (!AppCanvas.debugMode) ? this.jLabelParts[1] : null, null, 4, 2);
				this.kLabelParts = StringUtils.split(AppCanvas.strings[45], "##");
				this.homeCommand = new IndiCommand(this.kLabelParts[0], (!AppCanvas.debugMode) ? this.kLabelParts[1] : null, null, 4, 3);
				this.retryCommand = new IndiCommand(AppCanvas.strings[84], null, null, 3, 4);
				this.mLabelParts = StringUtils.split(AppCanvas.strings[125], "##");
				this.settingsCommand = new IndiCommand(this.mLabelParts[0], (!AppCanvas.debugMode) ? this.mLabelParts[1] : null, null, 4, 4);
				this.pushCommand = new IndiCommand(AppCanvas.strings[46], null, null, 4, 8);
				this.refreshCommand = new IndiCommand(AppCanvas.strings[10], null, null, 4, 9);
				this.inviteCommand = new IndiCommand(AppCanvas.strings[49], null, null, 4, 6);
				this.languageCommand = new IndiCommand((AppCanvas.pendingFlag) ? AppCanvas.strings[51] : AppCanvas.strings[50], null, null, 4, 2);
				this.sendToFriendCommand = new IndiCommand(AppCanvas.strings[52], null, null, 4, 6);
				this.sendCommand = new Command(AppCanvas.strings[53], 4, 1);
				this.feedbackSubmitCommand = new Command(AppCanvas.strings[53], 4, 1);
				this.cancelCommand = new Command(AppCanvas.strings[1], 2, 1);
				this.feedbackCommand = new IndiCommand(AppCanvas.strings[54], null, null, 4, 7);
				this.signOutCommand = new IndiCommand(AppCanvas.strings[55], null, null, 4, 3);
				this.exitCommand = new IndiCommand(AppCanvas.strings[2], null, null, 7, 1);
				this.deleteCommand = new IndiCommand(AppCanvas.strings[56], null, null, 4, 2);
				this.deleteAllCommand = new IndiCommand(AppCanvas.strings[107], null, null, 4, 2);
				this.saveListCommand = new IndiCommand(AppCanvas.strings[24], null, null, 2, 2);
				this.autoSelect = true;
				this.notificationCommand = new IndiCommand("Disable Notifications", null, null, 4, 5);
				this.listAdapter = new CategoryAdapter(this, 0);
				ItemList.placeholderIcon = ((Image)MainCanvas.images.get("default"));
		}

		public final void populate(final FileEntry news, final boolean invalidate)
		{
				if (news == null)
				{
						return;
				}
				this.setTitleAndImage(news.title, NewspaperListScreen.decodeImage(news.extra));
				AppCanvas.setActiveFile(news);
				this.clearCommands();
				this.reset();
				this.clearState();
				final Vector vector = this.listAdapter.buildItems(news);
				this.addCommand(this.toggleCommand);
				this.menuCommand = new IndiCommand(AppCanvas.strings[58], null, null, 4, 5);
				this.addCommand(this.addToListCommand);
				this.menuCommand.addSubCommand(this.inviteCommand);
				if (PageCache.richLists)
				{
						this.menuCommand.addSubCommand(this.languageCommand);
				}
				if (AppCanvas.screenType > 1)
				{
						this.addCommand(this.homeCommand);
				}
				this.menuCommand.addSubCommand(this.signOutCommand);
				this.addCommand(this.retryCommand);
				if (AppCanvas.listSize > 1)
				{
						this.addCommand(this.settingsCommand);
				}
				if (AppCanvas.lastResult != -1)
				{
						if (AppCanvas.lastResult == 1)
						{
								this.notificationCommand.title = "Disable Notifications";
								this.menuCommand.addSubCommand(this.notificationCommand);
						}
						if (AppCanvas.lastResult == 0)
						{
								this.notificationCommand.title = "Enable Notifications";
								this.menuCommand.addSubCommand(this.notificationCommand);
						}
				}
				this.addCommand(this.menuCommand);
				this.addCommand(this.sendToFriendCommand);
				this.addCommand(this.feedbackCommand);
				this.addCommand(this.pushCommand);
				this.addCommand(this.refreshCommand);
				this.addCommand(AppCanvas.upgradeCommand);
				super.commandListener = this;
				if (vector.size() > 0)
				{
						String title = null;
						for (int i = 0; i < vector.size(); ++i)
						{
								final Resource resource = (Resource)vector.elementAt(i);
								title = resource.localName;
								if (title == null)
								{
										title = resource.label;
								}
								final ItemList senutList = new ItemList(title, 0, null);
								senutList.subtitle = news.key;
								senutList.commandListener = this;
								senutList.itemProvider = this;
								senutList.notifyOnChange = false;
								senutList.emptyText = "";
								this.addItem(senutList);
						}
						this.selectIndex(this.listAdapter.getDefaultIndex());
						if (invalidate)
						{
								AppCanvas.showScreen(this);
						}
						this.rebuildList(true, false);
						AppCanvas.themeState.setListener(this.listAdapter, ItemProvider.sortOrder);
						AppCanvas.themeState.appendId(AppCanvas.activeKey);
				}
				else
				{
						if (news.resources.size() <= 0)
						{
								if (news.pinned)
								{
										AppCanvas.pinnedKey = "";
								}
								AppCanvas.drawLoading();
								AppCanvas.runStep(5);
								AppCanvas.showAlert(null, AppCanvas.strings[59], 2, null, null, null, null, false, false);
								return;
						}
						this.commandAction(this.addToListCommand);
				}
				this.refreshRequested = invalidate;
		}

		public final void commandAction(final IndiCommand cmd)
		{
				if (cmd == this.backCommand || cmd == CommandScreen.selectCommand)
				{
						this.autoSelect = true;
						final ItemList currentScreen = (ItemList)this.getSelectedItem();
						if (currentScreen != null && currentScreen.getSelectedIndex() >= 0)
						{
								final Object selectedItem = this.listAdapter.getItem(currentScreen.getSelectedIndex());
								if (selectedItem instanceof NewsItem)
								{
										final NewsItem screenElement = (NewsItem)selectedItem;
										if (screenElement.action == 1 || screenElement.action == 5 || screenElement.action == 2)
										{
												if (screenElement.link == null)
												{
														return;
												}
												this.autoSelect = false;
												this.listAdapter.select(this.tabIndex, screenElement.link);
												RequestQueue.getInstance();
												RequestQueue.removeIdle();
												this.rebuildList(false, true);
										}
										else
										{
												this.articles.set(this.listAdapter.currentPage.items, currentScreen.getSelectedIndex(), currentScreen.title);
												AppCanvas.handleEvent(screenElement);
										}
								}
								else if (selectedItem instanceof ScreenElement)
								{
										AppCanvas.handleEvent(selectedItem);
								}
						}
				}
				if (cmd == this.settingsCommand)
				{
						AppCanvas.drawLoading();
						AppCanvas.autoCheck = false;
						AppCanvas.runStep(15);
				}
				else if (cmd == this.homeCommand)
				{
						AppCanvas.drawLoading();
						AppCanvas.runStep(5);
				}
				if (cmd == this.pushCommand)
				{
						AppCanvas.showIntro = true;
						new UpgradeCheckScreen((short)1, true);
						return;
				}
				if (cmd == this.refreshCommand)
				{
						AppCanvas.runStep(8);
						return;
				}
				if (cmd == AppCanvas.upgradeCommand)
				{
						AppCanvas.runStep(-1);
						return;
				}
				if (cmd == this.retryCommand)
				{
						AppCanvas.drawLoading();
						AppCanvas.runStep(5);
						return;
				}
				if (cmd == this.toggleCommand)
				{
						final Resource resource = (Resource)this.listAdapter.items.elementAt(this.tabIndex);
						if (this.needsRefresh)
						{
								this.listAdapter.select(this.tabIndex, resource.savedLink);
								this.rebuildList(false, true);
						}
						else
						{
								this.listAdapter.select(this.tabIndex, null);
								this.rebuildList(true, false);
						}
						return;
				}
				if (cmd == this.refreshCommand)
				{
						AppCanvas.runStep(8);
						return;
				}
				if (cmd == this.addToListCommand)
				{
						final ScrollList list = new ScrollList(AppCanvas.strings[60]);
						this.selectionMenu = new ChoiceList(AppCanvas.strings[57], 2, list);
						FileEntry newsItem3;
						int cachedItems;
						if ((cachedItems = (newsItem3 = AppCanvas.activeItem).resources.size()) > 0)
						{
								String label = null;
								for (int i = 0; i < cachedItems; ++i)
								{
										final Resource resource = (Resource)newsItem3.resources.elementAt(i);
										label = resource.localName;
										if (label == null)
										{
												label = resource.label;
										}
										this.selectionMenu.add(label, null);
										if (!resource.optional)
										{
												this.selectionMenu.select(i);
										}
								}
								list.addItem(this.selectionMenu);
								if (!AppCanvas.activeItem.pinned)
								{
										list.addCommand(this.deleteAllCommand);
								}
								else
								{
										list.addCommand(this.deleteCommand);
										list.addCommand(this.saveListCommand);
								}
								list.commandListener = this;
								synchronized ("Lockword")
								{
										AppCanvas.showScreen(list);
								}
						}
						else
						{
								AppCanvas.runStep(13);
						}
						return;
				}
				if (cmd == this.inviteCommand)
				{
						AppCanvas.showAlert(null, AppCanvas.strings[61], 1, AppCanvas.closeCommand, AppCanvas.cancelCommand, this, null, false, false);
						return;
				}
				if (cmd == AppCanvas.closeCommand)
				{
						AppCanvas.clearRecordStores(AppCanvas.isRegistered);
						AppCanvas.showScreen(this);
						AppCanvas.showAlert(null, AppCanvas.strings[62], 1, this.exitCommand, null, this, null, true, false);
						return;
				}
				if (cmd == AppCanvas.cancelCommand)
				{
						AppCanvas.showScreen(MainCanvas.previous);
						return;
				}
				if (cmd == this.signOutCommand)
				{
						AppCanvas.showConnectResult = true;
						AppCanvas.runStep(12);
						return;
				}
				if (cmd == this.exitCommand)
				{
						((MIDlet)AppCanvas.midlet).notifyDestroyed();
						return;
				}
				if (cmd == this.deleteCommand || cmd == this.deleteAllCommand)
				{
						boolean flag_16 = false;
						for (int i = 0; i < AppCanvas.activeItem.resources.size(); ++i)
						{
								if (!this.selectionMenu.isSelected(i))
								{
										continue;
								}
								flag_16 = true;
								break;
						}
						if (!flag_16)
						{
								AppCanvas.showAlert(null, AppCanvas.strings[63], 2, null, null, null, null, false, false);
								return;
						}
						AppCanvas.drawLoading();
						AppCanvas.activeItem.pinned = false;
						final String sortKey = AppCanvas.activeItem.version;
						AppCanvas.activeItem.version = "0";
						if (StringUtils.isEqual(AppCanvas.savedKey, AppCanvas.clientFKey))
						{
								RecordStorage.saveFile(AppCanvas.activeItem, false, true);
						}
						else
						{
								RecordStorage.saveFileAll(AppCanvas.activeItem, false, true);
						}
						for (int j = 0; j < AppCanvas.activeItem.resources.size(); ++j)
						{
								final Resource resource2 = (Resource)AppCanvas.activeItem.resources.elementAt(j);
								resource2.optional = !this.selectionMenu.isSelected(j);
						}
						RecordStorage.saveFileParts(AppCanvas.activeItem);
						AppCanvas.activeItem.pinned = true;
						AppCanvas.activeItem.version = sortKey;
						if (StringUtils.isEqual(AppCanvas.savedKey, AppCanvas.clientFKey))
						{
								RecordStorage.saveFile(AppCanvas.activeItem, false, true);
						}
						else
						{
								RecordStorage.saveFileAll(AppCanvas.activeItem, false, true);
						}
						RecordStorage.migrateStore(1);
						RecordStorage.migrateStore(3);
						RecordStorage.migrateStore(12);
						AppCanvas.listScreen.populate(AppCanvas.activeItem, true);
						this.selectionMenu = null;
						return;
				}
				if (cmd == this.saveListCommand)
				{
						final boolean hasSaved = hasPendingItems(AppCanvas.activeItem);
						if (!hasSaved)
						{
								AppCanvas.showAlert(null, AppCanvas.strings[63], 2, null, null, null, null, false, false);
								return;
						}
						if (!AppCanvas.activeItem.pinned)
						{
								AppCanvas.drawLoading();
								AppCanvas.listScreen.populate(AppCanvas.activeItem, true);
								AppCanvas.activeItem.pinned = true;
								RecordStorage.saveFile(AppCanvas.activeItem, false, true);
						}
						else
						{
								AppCanvas.showScreen(this);
						}
						this.selectionMenu = null;
						return;
				}
				if (cmd == this.shareCommand)
				{
						Registry.lookupDetails(this.shareUrl, true);
						return;
				}
				if (cmd == this.copyCommand)
				{
						final String lookup = Registry.lookupDetails(this.shareUrl, false);
						if (!"".equals(lookup) && lookup != null)
						{
								AppCanvas.showAlert(null, lookup, 1, AppCanvas.okCommand, null, this, null, false, false);
						}
						return;
				}
				if (cmd == AppCanvas.okCommand)
				{
						AppCanvas.showScreen(MainCanvas.previous);
						return;
				}
				if (cmd == this.languageCommand)
				{
						AppCanvas.pendingFlag = !AppCanvas.pendingFlag;
						this.languageCommand.title = ((AppCanvas.pendingFlag) ? AppCanvas.strings[51] : AppCanvas.strings[50]);
						RecordStorage.migrateStore(6);
						this.rebuildList(false, false);
						return;
				}
				if (cmd == this.notificationCommand)
				{
						new Thread(new Runnable()
						{
								public final void run()
								{
										String m2 = null;
										if (AppCanvas.lastResult == 0)
										{
												final boolean pingPush;
												if (pingPush = UpgradeCheckScreen.pingPush(1))
												{
														AppCanvas.lastResult = 1;
														ItemProvider.this.notificationCommand.title = "Disable Notifications";
														AppCanvas.midlet.registerConnection();
														RecordStorage.migrateStore(6);
														m2 = "Push notification settings enabled.";
												}
												else
												{
														m2 = "Failed to enable Push notifications. Please retry!";
												}
										}
										else
										{
												if (AppCanvas.lastResult != 1)
												{
														return;
												}
												final boolean pingPush2;
												if (pingPush2 = UpgradeCheckScreen.pingPush(0))
												{
														AppCanvas.lastResult = 0;
														ItemProvider.this.notificationCommand.title = "Enable Notifications";
														AppCanvas.midlet.stopNotificationMessageService();
														RecordStorage.migrateStore(6);
														m2 = "Push notification settings disabled.";
												}
												else
												{
														m2 = "Failed to disable Push notifications. Please retry!";
												}
										}
										AppCanvas.showAlert(null, m2, 2, null, null, null, null, false, false);
								}
						}).start();
						return;
				}
				if (cmd == this.sendToFriendCommand)
				{
						this.sendToFriendForm = new Form("Send To Friend");
						this.contactField = new TextField(AppCanvas.strings[64], "", 13, 3);
						this.sendToFriendForm.append(this.contactField);
						this.sendToFriendForm.addCommand(this.sendCommand);
						this.sendToFriendForm.addCommand(this.cancelCommand);
						this.sendToFriendForm.setCommandListener(this);
						MainCanvas.setDisplayable(this.sendToFriendForm);
						return;
				}
				if (cmd != this.feedbackCommand)
				{
						return;
				}
				this.feedbackForm = new Form("Feedback");
				this.contactField = new TextField("Enter phone number / email id", "", 50, 0);
				this.feedbackField = new TextField("Enter feedback", "", 512, 0);
				this.feedbackForm.append(this.contactField);
				this.feedbackForm.append(this.feedbackField);
				this.feedbackForm.addCommand(this.feedbackSubmitCommand);
				this.feedbackForm.addCommand(this.cancelCommand);
				this.feedbackForm.setCommandListener(this);
				MainCanvas.setDisplayable(this.feedbackForm);
		}

		public final void commandAction(final Command cmd, final Displayable displayable)
		{
				if (cmd == this.sendCommand)
				{
						ProgressBar.busy = true;
						final String string;
						if ((string = this.contactField.getString()).length() == 0)
						{
								MainCanvas.setDisplayable(new Alert(AppCanvas.strings[65], AppCanvas.strings[66], null, AlertType.ERROR));
								ProgressBar.busy = false;
								return;
						}
						AppCanvas.buffer.append("<sendToFriend>" + string + "</sendToFriend>");
						AppCanvas.showScreen(AppCanvas.listScreen);
						new Thread(new SmsSender(string, AppCanvas.savedRegionCode, true, this, null)).start();
						ProgressBar.busy = false;
						return;
				}
				else
				{
						if (cmd == this.cancelCommand)
						{
								AppCanvas.showScreen(MainCanvas.previous);
								this.feedbackForm = null; this.contactField = null;
								return;
						}
						if (cmd != this.feedbackSubmitCommand)
						{
								return;
						}
						ProgressBar.busy = true;
						final String string2 = this.contactField.getString();
						final String string3 = this.feedbackField.getString();
						if (string3 == null || string3.length() > 0)
						{
								final StringBuffer sb;
								(sb = new StringBuffer()).append("<feedback>" + escapeXml(string3) + "  ContactInfo: " + escapeXml(string2) + "</feedback>");
								final StringBuffer sb2 = sb;
								if (AppCanvas.serviceId != null)
								{
										MainCanvas.setDisplayable(new Alert(AppCanvas.strings[54], AppCanvas.strings[118], null, AlertType.INFO));
										new Thread()
										{
												public final void run()
												{
														try
														{
																final HttpRequest httpRequest = new HttpRequest(2, AppCanvas.baseUrl + AppCanvas.serviceId, "POST", sb2.toString(), 1, null, true);
																RequestQueue.getInstance().execute(httpRequest);
																if (httpRequest.succeeded)
																{
																		ItemProvider.this.feedbackForm = null;
																		AppCanvas.showScreen(AppCanvas.listScreen);
																		AppCanvas.showAlert(null, AppCanvas.strings[69], 2, null, null, null, null, false, false);
																}
																else
																{
																		MainCanvas.setDisplayable(new Alert(AppCanvas.strings[65], AppCanvas.strings[119], null, AlertType.ERROR));
																}
														}
														catch (Exception ex)
														{
																MainCanvas.setDisplayable(new Alert(AppCanvas.strings[65], AppCanvas.strings[119], null, AlertType.ERROR));
														}
												}
										}.start();
								}
						}
						else
						{
								MainCanvas.setDisplayable(new Alert(AppCanvas.strings[65], AppCanvas.strings[68], null, AlertType.ERROR));
						}
						ProgressBar.busy = false;
				}
		}

		/** Escapes the XML special characters in user-entered text; null stays null. */
		private static String escapeXml(final String text)
		{
				if (text == null)
				{
						return null;
				}
				final StringBuffer sb = new StringBuffer();
				for (int i = 0; i < text.length(); ++i)
				{
						final char c = text.charAt(i);
						switch (c)
						{
								case '&':
										sb.append("&amp;");
										break;
								case '<':
										sb.append("&lt;");
										break;
								case '>':
										sb.append("&gt;");
										break;
								default:
										sb.append(c);
										break;
						}
				}
				return sb.toString();
		}

		public final void renderContent(final PageResponse souvenirResponse, final HttpRequest httpRequest)
		{
				try
				{
						if (!(MainCanvas.current instanceof ItemProvider))
						{
								this.loading = false;
								AppCanvas.progressBar.hide();
								if (this.pendingSync)
								{
										for (int i = 0; i < souvenirResponse.items.size(); ++i)
										{
												if (souvenirResponse.items.elementAt(i) instanceof NewsItem)
												{
														if (((NewsItem)souvenirResponse.items.elementAt(i)).uid.equals(PageCache.currentUid))
														{
																this.articles.position = i;
														}
												}
										}
										this.articles.set(souvenirResponse.items, this.articles.position, this.articles.getCurrentText());
										AppCanvas.handleEvent(this.listAdapter.getItem(this.articles.position));
										this.pendingSync = false;
										AppCanvas.pendingError = null;
								}
								return;
						}
						if (!AppCanvas.isReg && null != AppCanvas.activePage && !AppCanvas.firstLaunch)
						{
								new ElementScreen(AppCanvas.activePage, null).autoOpen = true;
								return;
						}
						final ItemList list = (ItemList)this.getSelectedItem();
						if (souvenirResponse != null)
						{
								AppCanvas.themeState.setListener(this.listAdapter, ItemProvider.sortOrder);
								if (souvenirResponse.kind == 6)
								{
										this.menuCommand.subCommands.removeElement(this.languageCommand);
								}
								else if (!this.menuCommand.subCommands.contains(this.languageCommand) && PageCache.richLists)
								{
										this.menuCommand.addSubCommand(this.languageCommand);
								}
								this.removeCommand(this.shareCommand);
								this.removeCommand(this.copyCommand);
								this.shareUrl = null;
								ItemInfo lookupInfo = null;
								if (souvenirResponse.subscriptionId != null)
								{
										lookupInfo = Registry.lookupInfo(souvenirResponse.subscriptionId);
										this.shareUrl = souvenirResponse.subscriptionId;
										this.shareCommand.title = lookupInfo.option;
										if (lookupInfo.form != null)
										{
												this.addCommand(this.shareCommand);
										}
										this.addCommand(this.copyCommand);
								}
								this.refreshListItem(list);
								AppCanvas.themeState.setListener((souvenirResponse.items.size() > 0) ? this.listAdapter : null, ItemProvider.sortOrder);
								if (souvenirResponse.items.size() > 0 && list.itemCount <= 0)
								{
										return;
								}
								list.emptyText = CommandScreen.joinLines(StringUtils.split(AppCanvas.strings[70], "##"));
								if (lookupInfo != null && lookupInfo.defaultText != null)
								{
										list.emptyText = lookupInfo.defaultText;
								}
								this.needsRefresh = false;
						}
						else
						{
								list.emptyText = CommandScreen.joinLines(StringUtils.split(AppCanvas.strings[71], "##"));
								this.needsRefresh = true;
						}
				}
				catch (Exception ex)
				{
						this.commandAction(this.retryCommand);
				}
				this.loading = false;
				AppCanvas.progressBar.hide();
				this.repaint();
		}

		private void refreshListItem(final ItemList list)
		{
				list.busy = false;
				this.setTitleAndImage(AppCanvas.activeItem.title, NewspaperListScreen.decodeImage(AppCanvas.activeItem.extra));
		}

		public final void onContentLoaded(final PageResponse cachedBundle, final int index)
		{
				try
				{
						int selectedPosition = 0;
						if (cachedBundle == null || index < 0)
						{
								return;
						}
						final ItemList list = (ItemList)this.getItemAt(index);
						final int selectedIndex = list.getSelectedIndex();
						final int scrollOffset2 = list.scrollOffset2;
						final Resource category = (Resource)this.listAdapter.items.elementAt(index);
						final ItemList list2 = new ItemList(category.localName != null ? category.localName : category.label, 0, null);
						list2.notifyOnChange = false;
						list2.itemProvider = this;
						list2.commandListener = this;
						list2.emptyText = "";
						if ((cachedBundle.kind == 1 || cachedBundle.kind == 6 || cachedBundle.kind == 8) && list2.itemCount <= 0)
						{
								this.refreshListItem(list2);
								int gradientSpacing = 0;
								if (cachedBundle.kind == 6)
								{
										list2.setColors(-14215401, -9868951, -16777216, -16777216);
								}
								else
								{
										list2.setColors(-16754268, -16754779, -14277593, -11842741);
								}
								for (int i = 0; i < cachedBundle.items.size(); ++i)
								{
										String default1 = null;
										FrameEntry menuItem;
										if (cachedBundle.items.elementAt(i) instanceof NewsItem)
										{
												final NewsItem screenElement = (NewsItem)cachedBundle.items.elementAt(i);
												if (screenElement.body != null)
												{
														default1 = new String(screenElement.body, 0, screenElement.body.length, "UTF-8");
												}
												if (cachedBundle.kind == 6)
												{
														if (!screenElement.linkRow)
														{
																screenElement.layout = 7;
																if (screenElement.iconHeight == 0)
																{
																		if (ItemList.placeholderIcon != null)
																		{
																				gradientSpacing = ItemList.placeholderIcon.getHeight() + 10;
																		}
																}
																else
																{
																		gradientSpacing = screenElement.iconHeight + 10;
																}
																if (screenElement.iconWidth == 0)
																{
																		if (ItemList.placeholderIcon != null)
																		{
																				screenElement.iconWidth = ItemList.placeholderIcon.getWidth();
																		}
																}
														}
												}
												else if (!PageCache.richLists)
												{
														screenElement.layout = 1;
														screenElement.iconWidth = 0;
														gradientSpacing = 0;
												}
												if (cachedBundle.kind == 8 && AppCanvas.pendingMap.containsKey(AppCanvas.activeKey))
												{
														final String s = (String)AppCanvas.pendingMap.get(AppCanvas.activeKey);
														if (screenElement.uid.equals(s))
														{
																selectedPosition = i;
														}
												}
												menuItem = new FrameEntry(screenElement.title, default1, null, screenElement.layout, screenElement.iconWidth, gradientSpacing, screenElement.action != 0, false, false);
										}
										else
										{
												if (!(cachedBundle.items.elementAt(i) instanceof ScreenElement))
												{
														continue;
												}
												final ScreenElement screenElement2 = (ScreenElement)cachedBundle.items.elementAt(i);
												menuItem = new FrameEntry((screenElement2.flags == 1) ? screenElement2.imgData : AppCanvas.strings[72], null, null, (screenElement2.flags == 1) ? 6 : 4, screenElement2.posX, screenElement2.posY, screenElement2.labels[0] != null || screenElement2.screen != null, false, true);
										}
										list2.addItem(menuItem);
								}
						}
						synchronized ("Lockword")
						{
								if (cachedBundle.kind == 8)
								{
										list2.selectIndex(selectedPosition);
								}
								else if (this.autoSelect)
								{
										list2.selectIndex(selectedIndex);
										list2.scrollOffset2 = scrollOffset2;
								}
								this.autoSelect = true;
								this.replaceItem(list2, index);
						}
				}
				catch (Exception ex2)
				{
						this.commandAction(this.retryCommand);
				}
		}

		public final void onKeyRepeat(final int n, final int n2)
		{
				super.onKeyRepeat(n, n2);
				this.removeCommand(this.shareCommand);
				this.removeCommand(this.copyCommand);
				RequestQueue.getInstance();
				RequestQueue.clearMessages();
				this.rebuildList(false, false);
		}

		public final void rebuildList(final boolean showLoading, final boolean b)
		{
				if (showLoading)
				{
						((ItemList)this.getSelectedItem()).paint();
				}
				if (this.pendingSync)
				{
						AppCanvas.pendingError = PageCache.currentUid;
				}
				final PageResponse response = this.listAdapter.fetch(this.tabIndex, -1, showLoading, b);
				if (this.pendingSync)
				{
						return;
				}
				if (response != null)
				{
						this.renderContent(response, null);
						return;
				}
				AppCanvas.themeState.setListener(null, ItemProvider.sortOrder);
				final ItemList list;
				(list = (ItemList)this.getSelectedItem()).emptyText = "";
				if (list.itemCount > 0)
				{
						list.paint();
				}
				list.busy = false;
				this.setTitleAndImage(AppCanvas.activeItem.title, NewspaperListScreen.decodeImage(AppCanvas.activeItem.extra));
				this.loading = false;
				if (AppCanvas.splashImage != null)
				{
						this.loading = true;
						AppCanvas.progressBar.hide();
				}
				this.repaint();
				if (!this.loading)
				{
						AppCanvas.progressBar.show(LayoutConstants.listPanel.borderColor);
				}
		}

		public final void onShowingChanged(final boolean b)
		{
				this.pendingSync = false;
				AppCanvas.themeState.setListener(this.listAdapter, ItemProvider.sortOrder);
				ArticlePage.refreshExpired = false;
				if (!b)
				{
						this.rebuildList(false, false);
				}
				if (MainCanvas.current instanceof ItemProvider)
				{
						super.onShowingChanged(b);
				}
		}

		public final void onFocusChanged(final boolean b)
		{
				if (MainCanvas.shown)
				{
						AppCanvas.progressBar.hide();
				}
				AppCanvas.themeState.setListener(null, ItemProvider.sortOrder);
				super.onFocusChanged(b);
		}

		public final void onCustomKey(final int n)
		{
				if (n == PlatformKeys.keyLeftSoft)
				{
						AppCanvas.progressBar.hide();
				}
				switch (n)
				{
						case 48:
						{
								AppCanvas.runStep(-1);
								return;
						}
						case 49:
						{
								this.commandAction(this.addToListCommand);
								return;
						}
						case 50:
						{
								this.commandAction(this.homeCommand);
								return;
						}
						case 51:
						{
								if (AppCanvas.listSize > 1)
								{
										this.commandAction(this.settingsCommand);
										return;
								}
								break;
						}
						case 53:
						case 71:
						case 103:
						{
								this.commandAction(this.toggleCommand);
								return;
						}
						default:
						{
								super.onCustomKey(n);
								break;
						}
				}
		}

		public final void clearState()
		{
				SessionState.clear();
				AppCanvas.themeState.clearCache();
				RequestQueue.getInstance();
				RequestQueue.clearMessages();
				this.listAdapter.currentPage = null;
		}

		private static boolean hasPendingItems(final FileEntry newsItem)
		{
				boolean hasSaved = false;
				for (int i = 0; i < newsItem.resources.size(); ++i)
				{
						if (!((Resource)newsItem.resources.elementAt(i)).optional)
						{
								hasSaved = true;
								break;
						}
				}
				return hasSaved;
		}

		public final Object getItemImage(final int n)
		{
				Object o = null;
				final Object item;
				if ((item = this.listAdapter.getItem(n)) instanceof NewsItem)
				{
						if (AppCanvas.pendingFlag || this.listAdapter.currentPage.kind == 6)
						{
								final NewsItem screenElement = (NewsItem)item;
								o = (Image)this.listAdapter.getCached(0, screenElement.iconUrl, false);
						}
				}
				else if (item instanceof ScreenElement)
				{
						final ScreenElement screenElement2 = (ScreenElement)item;
						if (screenElement2.element != null)
						{
								o = screenElement2.element;
						}
						else
						{
								o = screenElement2.image;
						}
				}
				return o;
		}

		public final boolean drawBanner()
		{
				if (this.loading)
				{
						final String default1 = AppCanvas.strings[72];
						final int length = default1.length();
						ItemMetrics layer;
						if (AppCanvas.activeItem != null)
						{
								if (AppCanvas.activeItem.locked)
								{
										layer = LayoutConstants.ghostStyle;
								}
								else
								{
										layer = LayoutConstants.badgeStyle;
								}
						}
						else
						{
								layer = LayoutConstants.badgeStyle;
						}
						CommandScreen.drawTextOnScreen(default1, 0, length, LayoutConstants.menuPanel.x + LayoutConstants.menuPanel.width / 2, LayoutConstants.menuPanel.y + (5), layer.kind, layer.size, layer.fontStyle, layer.color, layer.flags, CommandScreen.screenWidth, 3, 17);
						CommandScreen.graphics.drawImage(AppCanvas.splashImage, LayoutConstants.menuPanel.x + LayoutConstants.menuPanel.width / 2, LayoutConstants.menuPanel.y + (5 + layer.lineHeight) + 3, 17);
						return true;
				}
				return false;
		}

		public final void relayout(final int n)
		{
				if (n < 0)
				{
						return;
				}
				((ItemList)this.getItemAt(n)).paint();
		}

		public final void onValueChanged(final boolean b)
		{
				String string = AppCanvas.strings[73];
				if (!b)
				{
						string = AppCanvas.strings[74];
				}
				if (PlatformKeys.platform != 0)
				{
						AppCanvas.showAlert(null, string, 2, null, null, null, null, false, false);
				}
		}

		public static void selectItemByName(final String string)
		{
				final Resource resource;
				(resource = new Resource()).key = string;
				if (AppCanvas.activeItem.resources.contains(resource))
				{
						AppCanvas.drawLoading();
						final Resource resource2 = (Resource)AppCanvas.activeItem.resources.elementAt(AppCanvas.activeItem.resources.indexOf(resource));
						if (resource2.optional)
						{
								resource2.optional = false;
								RecordStorage.saveFileParts(AppCanvas.activeItem);
						}
						if (AppCanvas.activeItem.pinned)
						{
								AppCanvas.selectedKey = string;
						}
						AppCanvas.activeKey = string;
						AppCanvas.listScreen.populate(AppCanvas.activeItem, true);
				}
		}

		public static IndiCommand getNotificationCommand(final ItemProvider list)
		{
				return list.notificationCommand;
		}

		public static Form setFeedbackForm(final ItemProvider list, final Form form)
		{
				return list.feedbackForm = form;
		}
}
