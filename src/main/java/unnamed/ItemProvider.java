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
implements ResponseListener, ImageSource, CommandListener, CommandHandler
{
		public CategoryAdapter listAdapter;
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
		private ChoiceMenu selectionMenu;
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
				this.backCommand = new IndiCommand(AppState.strings[41], null, null, 4, 1);
				this.shareCommand = new IndiCommand(AppState.strings[42], null, null, 4, 1);
				this.copyCommand = new IndiCommand(AppState.strings[44], null, null, 4, 1);
				this.toggleCommand = new IndiCommand(AppState.strings[47], (!AppState.debugMode) ? "[5]" : null, null, 4, 1);
				this.jLabelParts = TextUtil.split(AppState.strings[48], "##");
				this.addToListCommand = new IndiCommand(this.jLabelParts[0], (!AppState.debugMode) ? this.jLabelParts[1] : null, null, 4, 2);
				this.kLabelParts = TextUtil.split(AppState.strings[45], "##");
				this.homeCommand = new IndiCommand(this.kLabelParts[0], (!AppState.debugMode) ? this.kLabelParts[1] : null, null, 4, 3);
				this.retryCommand = new IndiCommand(AppState.strings[84], null, null, 3, 4);
				this.mLabelParts = TextUtil.split(AppState.strings[125], "##");
				this.settingsCommand = new IndiCommand(this.mLabelParts[0], (!AppState.debugMode) ? this.mLabelParts[1] : null, null, 4, 4);
				this.pushCommand = new IndiCommand(AppState.strings[46], null, null, 4, 8);
				this.refreshCommand = new IndiCommand(AppState.strings[10], null, null, 4, 9);
				this.inviteCommand = new IndiCommand(AppState.strings[49], null, null, 4, 6);
				this.languageCommand = new IndiCommand((AppState.pendingFlag) ? AppState.strings[51] : AppState.strings[50], null, null, 4, 2);
				this.sendToFriendCommand = new IndiCommand(AppState.strings[52], null, null, 4, 6);
				this.sendCommand = new Command(AppState.strings[53], 4, 1);
				this.feedbackSubmitCommand = new Command(AppState.strings[53], 4, 1);
				this.cancelCommand = new Command(AppState.strings[1], 2, 1);
				this.feedbackCommand = new IndiCommand(AppState.strings[54], null, null, 4, 7);
				this.signOutCommand = new IndiCommand(AppState.strings[55], null, null, 4, 3);
				this.exitCommand = new IndiCommand(AppState.strings[2], null, null, 7, 1);
				this.deleteCommand = new IndiCommand(AppState.strings[56], null, null, 4, 2);
				this.deleteAllCommand = new IndiCommand(AppState.strings[107], null, null, 4, 2);
				this.saveListCommand = new IndiCommand(AppState.strings[24], null, null, 2, 2);
				this.autoSelect = true;
				this.notificationCommand = new IndiCommand("Disable Notifications", null, null, 4, 5);
				this.listAdapter = new CategoryAdapter(this, 0);
				BaseScreen.placeholderIcon = ((Image)DeviceSupport.images.get("default"));
		}

		public final void populate(final NewsItem news, final boolean invalidate)
		{
				if (news == null)
				{
						return;
				}
				this.setTitleAndImage(news.title, NewspaperListScreen.decodeImage(news.data));
				AppState.setSource(news.url, news.payload);
				this.clearCommands();
				this.reset();
				this.clearState();
				final Vector vector = this.listAdapter.buildItems(news);
				this.addCommand(this.toggleCommand);
				this.menuCommand = new IndiCommand(AppState.strings[58], null, null, 4, 5);
				this.addCommand(this.addToListCommand);
				this.menuCommand.addCommand(this.inviteCommand);
				if (SessionState.showPushFeatures)
				{
						this.menuCommand.addCommand(this.languageCommand);
				}
				if (AppState.screenType > 1)
				{
						this.addCommand(this.homeCommand);
				}
				this.menuCommand.addCommand(this.signOutCommand);
				this.addCommand(this.retryCommand);
				if (AppState.listSize > 1)
				{
						this.addCommand(this.settingsCommand);
				}
				if (AppState.lastResult != -1)
				{
						if (AppState.lastResult == 1)
						{
								this.notificationCommand.title = "Disable Notifications";
								this.menuCommand.addCommand(this.notificationCommand);
						}
						if (AppState.lastResult == 0)
						{
								this.notificationCommand.title = "Enable Notifications";
								this.menuCommand.addCommand(this.notificationCommand);
						}
				}
				this.addCommand(this.menuCommand);
				this.addCommand(this.sendToFriendCommand);
				this.addCommand(this.feedbackCommand);
				this.addCommand(this.pushCommand);
				this.addCommand(this.refreshCommand);
				this.addCommand(AppState.upgradeCommand);
				super.commandListener = this;
				if (vector.size() > 0)
				{
						String title = null;
						for (int i = 0; i < vector.size(); ++i)
						{
								final Resource resource = (Resource)vector.elementAt(i);
								title = resource.body;
								if (title == null)
								{
										title = resource.label;
								}
								final BaseScreen senutList = new BaseScreen(title, 0, null);
								senutList.subtitle = news.url;
								senutList.commandListener = this;
								senutList.itemProvider = this;
								senutList.notifyOnChange = false;
								senutList.emptyText = "";
								this.addItem(senutList);
						}
						this.selectIndex(this.listAdapter.getDefaultIndex());
						if (invalidate)
						{
								AppState.handleEvent(this);
						}
						this.rebuildList(true, false);
						AppState.themeState.apply(this.listAdapter, ItemProvider.sortOrder);
						AppState.themeState.apply(AppState.activeKey);
				}
				else
				{
						if (news.children.size() <= 0)
						{
								if (news.locked2)
								{
										AppState.pinnedKey = "";
								}
								AppState.drawLoading();
								AppState.runStep(5);
								AppState.showAlert(null, AppState.strings[59], 2, null, null, null, null, false, false);
								return;
						}
						this.commandAction(this.addToListCommand);
				}
				this.refreshRequested = invalidate;
		}

		public final void commandAction(final IndiCommand cmd)
		{
				if (cmd == this.backCommand || cmd == AppCommands.selectCommand)
				{
						this.autoSelect = true;
						final BaseScreen currentScreen = (BaseScreen)this.getSelectedItem();
						if (currentScreen != null && currentScreen.getSelectedIndex() >= 0)
						{
								final Object selectedItem = this.listAdapter.getItem(currentScreen.getSelectedIndex());
								if (selectedItem instanceof ScreenElement)
								{
										final ScreenElement screenElement = (ScreenElement)selectedItem;
										if (screenElement.kind == 1 || screenElement.kind == 5 || screenElement.kind == 2)
										{
												if (screenElement.userAgent == null)
												{
														return;
												}
												this.autoSelect = false;
												this.listAdapter.select(this.selectedIndex, screenElement.userAgent);
												NetworkClient.getInstance();
												NetworkClient.reset();
												this.rebuildList(false, true);
										}
										else
										{
												this.listAdapter.selectedIndex = currentScreen.getSelectedIndex();
												AppState.handleEvent(screenElement);
										}
								}
								else if (selectedItem instanceof ScreenElement2)
								{
										AppState.handleEvent(selectedItem);
								}
						}
				}
				if (cmd == this.settingsCommand)
				{
						AppState.drawLoading();
						AppState.autoCheck = false;
						AppState.runStep(15);
				}
				else if (cmd == this.homeCommand)
				{
						AppState.drawLoading();
						AppState.runStep(5);
				}
				if (cmd == this.pushCommand)
				{
						AppState.showIntro = true;
						new Config((short)1, true);
						return;
				}
				if (cmd == this.refreshCommand)
				{
						AppState.runStep(8);
						return;
				}
				if (cmd == AppState.upgradeCommand)
				{
						AppState.runStep(-1);
						return;
				}
				if (cmd == this.retryCommand)
				{
						AppState.drawLoading();
						AppState.runStep(5);
						return;
				}
				if (cmd == this.toggleCommand)
				{
						final Resource resource = (Resource)this.listAdapter.items.elementAt(this.selectedIndex);
						if (this.needsRefresh)
						{
								this.listAdapter.select(this.selectedIndex, resource.error);
								this.rebuildList(false, true);
						}
						else
						{
								this.listAdapter.select(this.selectedIndex, null);
								this.rebuildList(true, false);
						}
						return;
				}
				if (cmd == this.refreshCommand)
				{
						AppState.runStep(8);
						return;
				}
				if (cmd == this.addToListCommand)
				{
						final GameCanvas2 list = new GameCanvas2(AppState.strings[60]);
						this.selectionMenu = new ChoiceMenu(AppState.strings[57], 2, list);
						NewsItem newsItem3;
						int cachedItems;
						if ((cachedItems = (newsItem3 = AppState.activeItem).children.size()) > 0)
						{
								String label = null;
								for (int i = 0; i < cachedItems; ++i)
								{
										final Resource resource = (Resource)newsItem3.children.elementAt(i);
										label = resource.body;
										if (label == null)
										{
												label = resource.label;
										}
										this.selectionMenu.addOption(label, null);
										if (!resource.cached)
										{
												this.selectionMenu.addIndex(i);
										}
								}
								list.addItem(this.selectionMenu);
								if (!AppState.activeItem.enabled)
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
										AppState.handleEvent(list);
								}
						}
						else
						{
								AppState.runStep(13);
						}
						return;
				}
				if (cmd == this.inviteCommand)
				{
						AppState.showAlert(null, AppState.strings[61], 1, AppState.confirmCommand, AppState.dismissCommand, this, null, false, false);
						return;
				}
				if (cmd == AppState.confirmCommand)
				{
						AppState.setActiveKey(AppState.isRegistered);
						AppState.handleEvent(this);
						AppState.showAlert(null, AppState.strings[62], 1, this.exitCommand, null, this, null, true, false);
						return;
				}
				if (cmd == AppState.dismissCommand)
				{
						AppState.handleEvent(DeviceSupport.previous);
						return;
				}
				if (cmd == this.signOutCommand)
				{
						AppState.showConnectResult = true;
						AppState.runStep(12);
						return;
				}
				if (cmd == this.exitCommand)
				{
						((MIDlet)AppState.midlet).notifyDestroyed();
						return;
				}
				if (cmd == this.deleteCommand || cmd == this.deleteAllCommand)
				{
						boolean flag_16 = false;
						for (int i = 0; i < AppState.activeItem.children.size(); ++i)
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
								AppState.showAlert(null, AppState.strings[63], 2, null, null, null, null, false, false);
								return;
						}
						AppState.drawLoading();
						AppState.activeItem.enabled = false;
						final String sortKey = AppState.activeItem.sortKey;
						AppState.activeItem.sortKey = "0";
						if (TextUtil.isEqual(AppState.savedKey, AppState.clientFKey))
						{
								NewsStore.saveFile(AppState.activeItem, false, true);
						}
						else
						{
								NewsStore.saveFileAll(AppState.activeItem, false, true);
						}
						for (int j = 0; j < AppState.activeItem.children.size(); ++j)
						{
								final Resource resource2 = (Resource)AppState.activeItem.children.elementAt(j);
								resource2.cached = !this.selectionMenu.isSelected(j);
						}
						NewsStore.saveFileParts(AppState.activeItem);
						AppState.activeItem.enabled = true;
						AppState.activeItem.sortKey = sortKey;
						if (TextUtil.isEqual(AppState.savedKey, AppState.clientFKey))
						{
								NewsStore.saveFile(AppState.activeItem, false, true);
						}
						else
						{
								NewsStore.saveFileAll(AppState.activeItem, false, true);
						}
						NewsStore.migrateStore(1);
						NewsStore.migrateStore(3);
						NewsStore.migrateStore(12);
						AppState.listScreen.refresh(AppState.activeItem, true);
						this.selectionMenu = null;
						return;
				}
				if (cmd == this.saveListCommand)
				{
						final boolean hasSaved = hasPendingItems(AppState.activeItem);
						if (!hasSaved)
						{
								AppState.showAlert(null, AppState.strings[63], 2, null, null, null, null, false, false);
								return;
						}
						if (!AppState.activeItem.enabled)
						{
								AppState.drawLoading();
								AppState.listScreen.refresh(AppState.activeItem, true);
								AppState.activeItem.enabled = true;
								NewsStore.saveFile(AppState.activeItem, false, true);
						}
						else
						{
								AppState.handleEvent(this);
						}
						this.selectionMenu = null;
						return;
				}
				if (cmd == this.shareCommand)
				{
						Registry.lookupLabel(this.shareUrl, true);
						return;
				}
				if (cmd == this.copyCommand)
				{
						final String lookup = Registry.lookup(this.shareUrl);
						if (!"".equals(lookup) && lookup != null)
						{
								AppState.showAlert(null, lookup, 1, AppState.platformHook, null, this, null, false, false);
						}
						return;
				}
				if (cmd == AppState.platformHook)
				{
						AppState.handleEvent(DeviceSupport.previous);
						return;
				}
				if (cmd == this.languageCommand)
				{
						AppState.pendingFlag = !AppState.pendingFlag;
						this.languageCommand.title = ((AppState.pendingFlag) ? AppState.strings[51] : AppState.strings[50]);
						NewsStore.migrateStore(6);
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
										if (AppState.lastResult == 0)
										{
												final boolean pingPush;
												if (pingPush = Config.pingPush(1))
												{
														AppState.lastResult = 1;
														ItemProvider.this.notificationCommand.title = "Disable Notifications";
														AppState.midlet.registerConnection();
														NewsStore.migrateStore(6);
														m2 = "Push notification settings enabled.";
												}
												else
												{
														m2 = "Failed to enable Push notifications. Please retry!";
												}
										}
										else
										{
												if (AppState.lastResult != 1)
												{
														return;
												}
												final boolean pingPush2;
												if (pingPush2 = Config.pingPush(0))
												{
														AppState.lastResult = 0;
														ItemProvider.this.notificationCommand.title = "Enable Notifications";
														AppState.midlet.stopNotificationMessageService();
														NewsStore.migrateStore(6);
														m2 = "Push notification settings disabled.";
												}
												else
												{
														m2 = "Failed to disable Push notifications. Please retry!";
												}
										}
										AppState.showAlert(null, m2, 2, null, null, null, null, false, false);
								}
						}).start();
						return;
				}
				if (cmd == this.sendToFriendCommand)
				{
						this.sendToFriendForm = new Form("Send To Friend");
						this.contactField = new TextField(AppState.strings[64], "", 13, 3);
						this.sendToFriendForm.append(this.contactField);
						this.sendToFriendForm.addCommand(this.sendCommand);
						this.sendToFriendForm.addCommand(this.cancelCommand);
						this.sendToFriendForm.setCommandListener(this);
						DeviceSupport.setDisplayable(this.sendToFriendForm);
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
				DeviceSupport.setDisplayable(this.feedbackForm);
		}

		public final void commandAction(final Command cmd, final Displayable displayable)
		{
				if (cmd == this.sendCommand)
				{
						ProgressBar.busy = true;
						final String string;
						if ((string = this.contactField.getString()).length() == 0)
						{
								DeviceSupport.setDisplayable(new Alert(AppState.strings[65], AppState.strings[66], null, AlertType.ERROR));
								ProgressBar.busy = false;
								return;
						}
						AppState.buffer.append("<sendToFriend>" + string + "</sendToFriend>");
						AppState.handleEvent(AppState.listScreen);
						new Thread(new SendToFriendTask(string, AppState.savedRegionCode, true, this, null)).start();
						ProgressBar.busy = false;
						return;
				}
				else
				{
						if (cmd == this.cancelCommand)
						{
								AppState.handleEvent(DeviceSupport.previous);
								this.feedbackForm = (this.contactField = null);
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
								if (AppState.serviceId != null)
								{
										DeviceSupport.setDisplayable(new Alert(AppState.strings[54], AppState.strings[118], null, AlertType.INFO));
										new Thread()
										{
												public final void run()
												{
														try
														{
																final HttpRequest httpRequest = new HttpRequest(2, AppState.baseUrl + AppState.serviceId, "POST", sb2.toString(), 1, null, true);
																NetworkClient.getInstance().enqueue(httpRequest);
																if (httpRequest.retryOnFail)
																{
																		ItemProvider.this.feedbackForm = null;
																		AppState.handleEvent(AppState.listScreen);
																		AppState.showAlert(null, AppState.strings[69], 2, null, null, null, null, false, false);
																}
																else
																{
																		DeviceSupport.setDisplayable(new Alert(AppState.strings[65], AppState.strings[119], null, AlertType.ERROR));
																}
														}
														catch (Exception ex)
														{
																DeviceSupport.setDisplayable(new Alert(AppState.strings[65], AppState.strings[119], null, AlertType.ERROR));
														}
												}
										}.start();
								}
						}
						else
						{
								DeviceSupport.setDisplayable(new Alert(AppState.strings[65], AppState.strings[68], null, AlertType.ERROR));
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

		public final void onServerResponse(final ResponseItem souvenirResponse, final HttpRequest httpRequest)
		{
				try
				{
						if (!(DeviceSupport.current instanceof ItemProvider))
						{
								this.loading = false;
								AppState.progressBar.stop();
								if (this.pendingSync)
								{
										for (int i = 0; i < souvenirResponse.items.size(); ++i)
										{
												if (souvenirResponse.items.elementAt(i) instanceof ScreenElement)
												{
														if (((ScreenElement)souvenirResponse.items.elementAt(i)).key.equals(PageLoader.currentUrl))
														{
																this.listAdapter.selectedIndex = i;
														}
												}
										}
										AppState.handleEvent(this.listAdapter.getEntry(this.listAdapter.selectedIndex));
										this.pendingSync = false;
										AppState.pendingError = null;
								}
								return;
						}
						if (!AppState.isReg && null != AppState.activePage && !AppState.prefetchStarted)
						{
								new PrefetchTask(AppState.activePage, null).active = true;
								return;
						}
						final BaseScreen list = (BaseScreen)this.getSelectedItem();
						if (souvenirResponse != null)
						{
								AppState.themeState.apply(this.listAdapter, ItemProvider.sortOrder);
								if (souvenirResponse.kind == 6)
								{
										this.menuCommand.subCommands.removeElement(this.languageCommand);
								}
								else if (!this.menuCommand.subCommands.contains(this.languageCommand) && SessionState.showPushFeatures)
								{
										this.menuCommand.addCommand(this.languageCommand);
								}
								this.removeItem(this.shareCommand);
								this.removeItem(this.copyCommand);
								this.shareUrl = null;
								ItemInfo lookupInfo = null;
								if (souvenirResponse.header != null)
								{
										lookupInfo = Registry.lookupInfo(souvenirResponse.header);
										this.shareUrl = souvenirResponse.header;
										this.shareCommand.title = lookupInfo.value;
										if (lookupInfo.style != null)
										{
												this.addCommand(this.shareCommand);
										}
										this.addCommand(this.copyCommand);
								}
								this.refreshListItem(list);
								AppState.themeState.apply((souvenirResponse.items.size() > 0) ? this.listAdapter : null, ItemProvider.sortOrder);
								if (souvenirResponse.items.size() > 0 && list.itemCount <= 0)
								{
										return;
								}
								list.emptyText = AppCommands.joinLines(TextUtil.split(AppState.strings[70], "##"));
								if (lookupInfo != null && lookupInfo.hint != null)
								{
										list.emptyText = lookupInfo.hint;
								}
								this.needsRefresh = false;
						}
						else
						{
								list.emptyText = AppCommands.joinLines(TextUtil.split(AppState.strings[71], "##"));
								this.needsRefresh = true;
						}
				}
				catch (Exception ex)
				{
						this.commandAction(this.retryCommand);
				}
				this.loading = false;
				AppState.progressBar.stop();
				this.repaint();
		}

		private void refreshListItem(final BaseScreen list)
		{
				list.busy = false;
				this.setTitleAndImage(AppState.activeItem.title, NewspaperListScreen.decodeImage(AppState.activeItem.data));
		}

		public final void updateItem(final ResponseItem cachedBundle, final int index)
		{
				try
				{
						int selectedPosition = 0;
						if (cachedBundle == null || index < 0)
						{
								return;
						}
						final BaseScreen list = (BaseScreen)this.getItemAt(index);
						final int selectedIndex = list.getSelectedIndex();
						final int scrollOffset2 = list.scrollOffset2;
						final BaseScreen list2 = new BaseScreen(((Resource)this.listAdapter.items.elementAt(index)).body, 0, null);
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
										MenuItem menuItem;
										if (cachedBundle.items.elementAt(i) instanceof ScreenElement)
										{
												final ScreenElement screenElement = (ScreenElement)cachedBundle.items.elementAt(i);
												if (screenElement.body != null)
												{
														default1 = new String(screenElement.body, 0, screenElement.body.length, "UTF-8");
												}
												if (cachedBundle.kind == 6)
												{
														if (!screenElement.visible)
														{
																screenElement.style = 7;
																if (screenElement.maxRedirects == 0)
																{
																		if (BaseScreen.placeholderIcon != null)
																		{
																				gradientSpacing = BaseScreen.placeholderIcon.getHeight() + 10;
																		}
																}
																else
																{
																		gradientSpacing = screenElement.maxRedirects + 10;
																}
																if (screenElement.retryCount == 0)
																{
																		if (BaseScreen.placeholderIcon != null)
																		{
																				screenElement.retryCount = BaseScreen.placeholderIcon.getWidth();
																		}
																}
														}
												}
												else if (!SessionState.showPushFeatures)
												{
														screenElement.style = 1;
														screenElement.retryCount = 0;
														gradientSpacing = 0;
												}
												if (cachedBundle.kind == 8 && AppState.pendingMap.containsKey(AppState.activeKey))
												{
														final String s = (String)AppState.pendingMap.get(AppState.activeKey);
														if (screenElement.key.equals(s))
														{
																selectedPosition = i;
														}
												}
												menuItem = new MenuItem(screenElement.url, default1, null, screenElement.style, screenElement.retryCount, gradientSpacing, screenElement.kind != 0, false, false);
										}
										else
										{
												if (!(cachedBundle.items.elementAt(i) instanceof ScreenElement2))
												{
														continue;
												}
												final ScreenElement2 screenElement2 = (ScreenElement2)cachedBundle.items.elementAt(i);
												menuItem = new MenuItem((screenElement2.flags == 1) ? screenElement2.caption : AppState.strings[72], null, null, (screenElement2.flags == 1) ? 6 : 4, screenElement2.posX, screenElement2.posY, screenElement2.labels[0] != null || screenElement2.screen != null, false, true);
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
				this.removeItem(this.shareCommand);
				this.removeItem(this.copyCommand);
				NetworkClient.getInstance();
				NetworkClient.clearQueue();
				this.rebuildList(false, false);
		}

		public final void rebuildList(final boolean showLoading, final boolean b)
		{
				if (showLoading)
				{
						((BaseScreen)this.getSelectedItem()).clearItems();
				}
				if (this.pendingSync)
				{
						AppState.pendingError = PageLoader.currentUrl;
				}
				final ResponseItem response = this.listAdapter.fetch(this.selectedIndex, -1, showLoading, b);
				if (this.pendingSync)
				{
						return;
				}
				if (response != null)
				{
						this.onServerResponse(response, null);
						return;
				}
				AppState.themeState.apply(null, ItemProvider.sortOrder);
				final BaseScreen list;
				(list = (BaseScreen)this.getSelectedItem()).emptyText = "";
				if (list.itemCount > 0)
				{
						list.clearItems();
				}
				list.busy = false;
				this.setTitleAndImage(AppState.activeItem.title, NewspaperListScreen.decodeImage(AppState.activeItem.data));
				this.loading = false;
				if (AppState.splashImage != null)
				{
						this.loading = true;
						AppState.progressBar.stop();
				}
				this.repaint();
				if (!this.loading)
				{
						AppState.progressBar.start(AlignmentConsts.listPanel.contentRect);
				}
		}

		public final void onPause(final boolean b)
		{
				this.pendingSync = false;
				AppState.themeState.apply(this.listAdapter, ItemProvider.sortOrder);
				AppState.refreshRequested = false;
				if (!b)
				{
						this.rebuildList(false, false);
				}
				if (DeviceSupport.current instanceof ItemProvider)
				{
						super.onPause(b);
				}
		}

		public final void onVisibilityChanged(final boolean b)
		{
				if (DeviceSupport.shown)
				{
						AppState.progressBar.stop();
				}
				AppState.themeState.apply(null, ItemProvider.sortOrder);
				super.onVisibilityChanged(b);
		}

		public final void handleKey(final int n)
		{
				if (n == DeviceInfo.keyLeftSoft)
				{
						AppState.progressBar.stop();
				}
				switch (n)
				{
						case 48:
						{
								AppState.runStep(-1);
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
								if (AppState.listSize > 1)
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
								super.handleKey(n);
								break;
						}
				}
		}

		public final void clearState()
		{
				SessionState.clear();
				AppState.themeState.reset();
				NetworkClient.getInstance();
				NetworkClient.clearQueue();
				this.listAdapter.lastMenu = null;
		}

		private static boolean hasPendingItems(final NewsItem newsItem)
		{
				boolean hasSaved = false;
				for (int i = 0; i < newsItem.children.size(); ++i)
				{
						if (!((Resource)newsItem.children.elementAt(i)).cached)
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
				if ((item = this.listAdapter.getItem(n)) instanceof ScreenElement)
				{
						if (AppState.pendingFlag || this.listAdapter.lastMenu.kind == 6)
						{
								final ScreenElement screenElement = (ScreenElement)item;
								o = (Image)this.listAdapter.getImage(0, screenElement.imgLink, false);
						}
				}
				else if (item instanceof ScreenElement2)
				{
						final ScreenElement2 screenElement2 = (ScreenElement2)item;
						if (screenElement2.imgData != null)
						{
								o = screenElement2.imgData;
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
						final String default1 = AppState.strings[72];
						final int length = default1.length();
						Layer layer;
						if (AppState.activeItem != null)
						{
								if (AppState.activeItem.ghost)
								{
										layer = AlignmentConsts.ghostStyle;
								}
								else
								{
										layer = AlignmentConsts.badgeStyle;
								}
						}
						else
						{
								layer = AlignmentConsts.badgeStyle;
						}
						AppCommands.drawTextOnScreen(default1, 0, length, AlignmentConsts.menuPanel.left + AlignmentConsts.menuPanel.width / 2, AlignmentConsts.menuPanel.top + (5), layer.font, layer.textColor, layer.shadowColor, layer.outlineColor, layer.flags, AppCommands.screenWidth, 3, 17);
						AppCommands.graphics.drawImage(AppState.splashImage, AlignmentConsts.menuPanel.left + AlignmentConsts.menuPanel.width / 2, AlignmentConsts.menuPanel.top + (5 + layer.lineHeight) + 3, 17);
						return true;
				}
				return false;
		}

		public final void refreshItem(final int n)
		{
				if (n < 0)
				{
						return;
				}
				((BaseScreen)this.getItemAt(n)).clearItems();
		}

		public final void onValueChanged(final boolean b)
		{
				String string = AppState.strings[73];
				if (!b)
				{
						string = AppState.strings[74];
				}
				if (DeviceInfo.platform != 0)
				{
						AppState.showAlert(null, string, 2, null, null, null, null, false, false);
				}
		}

		public static void selectItemByName(final String string)
		{
				final Resource resource;
				(resource = new Resource()).url = string;
				if (AppState.activeItem.children.contains(resource))
				{
						AppState.drawLoading();
						final Resource resource2 = (Resource)AppState.activeItem.children.elementAt(AppState.activeItem.children.indexOf(resource));
						if (resource2.cached)
						{
								resource2.cached = false;
								NewsStore.saveFileParts(AppState.activeItem);
						}
						if (AppState.activeItem.locked2)
						{
								AppState.pendingKey = string;
						}
						AppState.activeKey = string;
						AppState.listScreen.refresh(AppState.activeItem, true);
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
