/*
 * Shows the active paper as a tabbed screen with one list tab per category, plus a command menu
 * built from a fixed set of commands. populate resets shared state, rebuilds the commands, and
 * creates one ItemList per category from listAdapter.buildItems; rebuildList then asks
 * listAdapter.fetch for the current tab. A non-null page goes through renderContent, and
 * onContentLoaded builds a fresh list from a PageResponse and swaps it into its tab.
 * commandAction(IndiCommand) handles menu, key and row-selection actions. commandAction(Command,
 * Displayable) handles the send-to-friend and feedback forms, and feedback is posted on a
 * background thread. The methods share tabIndex, the loading, loadFailed, autoSelect and
 * refreshingArticle flags, and static AppCanvas fields such as activePaper.
 */
package unnamed;

import com.galneno.indiui.IndiCommand;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

public final class ItemProvider
extends TabbedScreen
implements IndiCommandListener, Host, CommandListener, BooleanListener
{
		/**
		 * Source of the tabs and rows: buildItems makes the category list, fetch loads a tab's
		 * page, getItem maps a row index to its item, and select sets the link a tab loads next.
		 */
		public CategoryAdapter listAdapter;
		/**
		 * Filled when a headline is opened, holding the page items, the row index and the tab
		 * title, so renderContent can find the open article again after a background refresh.
		 */
		public ArticleCursor articles = new ArticleCursor();
		public final IndiCommand backCommand;
		private final IndiCommand shareCommand;
		private final IndiCommand copyCommand;
		/**
		 * True only while rebuildList waits with AppCanvas.waitAdImage set; drawBanner draws the
		 * wait banner instead of the menu panel while it holds.
		 */
		private boolean loading;
		public final IndiCommand refreshCommand;
		/**
		 * Created again on every populate, so its subcommands always reflect the current paper;
		 * renderContent adds or removes imagesCommand from it per page.
		 */
		private IndiCommand menuCommand;
		public final IndiCommand selectCategoriesCommand;
		public final IndiCommand homeCommand;
		public final IndiCommand newspapersCommand;
		public final IndiCommand changeCountryCommand;
		public final IndiCommand checkUpdatesCommand;
		/**
		 * Each label string is split on "##"; index 0 is the command title and index 1 is passed
		 * as the second IndiCommand argument, so these strings must split into at least two parts.
		 */
		private String[] selectCategoriesLabel;
		private String[] homeLabel;
		private String[] changeCountryLabel;
		private final IndiCommand aboutCommand;
		private final IndiCommand resetCommand;
		public final IndiCommand imagesCommand;
		public final IndiCommand sendToFriendCommand;
		public final Command sendCommand;
		private final Command feedbackSubmitCommand;
		public final Command cancelCommand;
		public final IndiCommand feedbackCommand;
		private final IndiCommand testConnectionCommand;
		private final IndiCommand exitCommand;
		private final IndiCommand saveCommand;
		private final IndiCommand doneCommand;
		public final IndiCommand categoriesCancelCommand;
		private ChoiceList categoryChoice;
		private Form feedbackForm;
		private Form sendToFriendForm;
		private TextField feedbackField;
		private TextField contactField;
		/**
		 * The subscriptionId of the last rendered page, used by the share and copy commands; it is
		 * null when that page had none.
		 */
		private String shareUrl;
		/**
		 * Set when renderContent gets a null page; the next refresh then reloads the category's
		 * savedLink with force instead of clearing the selection.
		 */
		private boolean loadFailed;
		/**
		 * Passed to every adFetcher.setListener call in this class.
		 */
		private static final int[] enabledAdTypes = { 1, 1, 0 };
		/**
		 * While true, onContentLoaded gives the new list the old list's selection and scroll
		 * offset; following a link clears it so the linked page keeps neither, and each load sets
		 * it back to true.
		 */
		public boolean autoSelect;
		/**
		 * While true, rebuildList only records PageCache.currentUid and fetches, and renderContent
		 * reopens the article at its new position instead of drawing the list.
		 */
		public boolean refreshingArticle;
		/**
		 * Its title switches between the enable and disable text to match AppCanvas.pushState.
		 */
		private IndiCommand notificationCommand;
		/**
		 * Holds the invalidate flag of the last populate call that did not stop early.
		 */
		public boolean refreshRequested;

		/**
		 * All commands are created once here, so the identity checks in commandAction stay valid
		 * across repeated populate calls.
		 */
		public ItemProvider()
		{
				super("Categories", false, 1);
				this.backCommand = new IndiCommand(AppCanvas.strings[41], null, null, Command.OK, 1);
				this.shareCommand = new IndiCommand(AppCanvas.strings[42], null, null, Command.OK, 1);
				this.copyCommand = new IndiCommand(AppCanvas.strings[44], null, null, Command.OK, 1);
				// In debug mode the second argument is null; otherwise it carries "[5]", matching
				// the 5 key that onCustomKey maps to refresh.
				this.refreshCommand = new IndiCommand(AppCanvas.strings[47], (!AppCanvas.debugMode) ? "[5]" : null, null, Command.OK, 1);
				this.selectCategoriesLabel = StringUtils.split(AppCanvas.strings[48], "##");
				this.selectCategoriesCommand = new IndiCommand(this.selectCategoriesLabel[0], (!AppCanvas.debugMode) ? this.selectCategoriesLabel[1] : null, null, Command.OK, 2);
				this.homeLabel = StringUtils.split(AppCanvas.strings[45], "##");
				this.homeCommand = new IndiCommand(this.homeLabel[0], (!AppCanvas.debugMode) ? this.homeLabel[1] : null, null, Command.OK, 3);
				this.newspapersCommand = new IndiCommand(AppCanvas.strings[84], null, null, Command.CANCEL, 4);
				this.changeCountryLabel = StringUtils.split(AppCanvas.strings[125], "##");
				this.changeCountryCommand = new IndiCommand(this.changeCountryLabel[0], (!AppCanvas.debugMode) ? this.changeCountryLabel[1] : null, null, Command.OK, 4);
				this.checkUpdatesCommand = new IndiCommand(AppCanvas.strings[46], null, null, Command.OK, 8);
				this.aboutCommand = new IndiCommand(AppCanvas.strings[10], null, null, Command.OK, 9);
				this.resetCommand = new IndiCommand(AppCanvas.strings[49], null, null, Command.OK, 6);
				// The title shows the opposite of the current image setting, using the same two
				// strings that the images toggle switches between.
				this.imagesCommand = new IndiCommand((AppCanvas.showImages) ? AppCanvas.strings[51] : AppCanvas.strings[50], null, null, Command.OK, 2);
				this.sendToFriendCommand = new IndiCommand(AppCanvas.strings[52], null, null, Command.OK, 6);
				this.sendCommand = new Command(AppCanvas.strings[53], Command.OK, 1);
				this.feedbackSubmitCommand = new Command(AppCanvas.strings[53], Command.OK, 1);
				this.cancelCommand = new Command(AppCanvas.strings[1], Command.BACK, 1);
				this.feedbackCommand = new IndiCommand(AppCanvas.strings[54], null, null, Command.OK, 7);
				this.testConnectionCommand = new IndiCommand(AppCanvas.strings[55], null, null, Command.OK, 3);
				this.exitCommand = new IndiCommand(AppCanvas.strings[2], null, null, Command.EXIT, 1);
				this.saveCommand = new IndiCommand(AppCanvas.strings[56], null, null, Command.OK, 2);
				this.doneCommand = new IndiCommand(AppCanvas.strings[107], null, null, Command.OK, 2);
				this.categoriesCancelCommand = new IndiCommand(AppCanvas.strings[24], null, null, Command.BACK, 2);
				this.autoSelect = true;
				this.notificationCommand = new IndiCommand("Disable Notifications", null, null, Command.OK, 5);
				// The adapter gets this screen as its host.
				this.listAdapter = new CategoryAdapter(this, 0);
				ItemList.placeholderIcon = ((Image)MainCanvas.images.get("default"));
		}

		/**
		 * Rebuilds the whole screen for paper; a null paper changes nothing. Title, active paper,
		 * command reset, tab reset and clearState all happen before buildItems, so the tabs never
		 * mix with those of a previously shown paper.
		 */
		public final void populate(final FileEntry paper, final boolean invalidate)
		{
				if (paper == null)
				{
						return;
				}
				this.setTitleAndImage(paper.title, NewspaperListScreen.decodeImage(paper.logo));
				AppCanvas.setActivePaper(paper);
				this.clearCommands();
				this.reset();
				this.clearState();
				final Vector categories = this.listAdapter.buildItems(paper);
				this.addCommand(this.refreshCommand);
				// Created fresh each time, so subcommands added on earlier calls do not pile up.
				this.menuCommand = new IndiCommand(AppCanvas.strings[58], null, null, Command.OK, 5);
				this.addCommand(this.selectCategoriesCommand);
				this.menuCommand.addSubCommand(this.resetCommand);
				if (PageCache.richLists)
				{
						this.menuCommand.addSubCommand(this.imagesCommand);
				}
				// Home is offered only when more than one paper exists, and change-country only
				// when more than one family exists.
				if (AppCanvas.paperCount > 1)
				{
						this.addCommand(this.homeCommand);
				}
				this.menuCommand.addSubCommand(this.testConnectionCommand);
				this.addCommand(this.newspapersCommand);
				if (AppCanvas.familyCount > 1)
				{
						this.addCommand(this.changeCountryCommand);
				}
				// The notification entry appears only for pushState 0 or 1; -1 and any other value
				// add nothing.
				if (AppCanvas.pushState != -1)
				{
						if (AppCanvas.pushState == 1)
						{
								this.notificationCommand.title = "Disable Notifications";
								this.menuCommand.addSubCommand(this.notificationCommand);
						}
						if (AppCanvas.pushState == 0)
						{
								this.notificationCommand.title = "Enable Notifications";
								this.menuCommand.addSubCommand(this.notificationCommand);
						}
				}
				this.addCommand(this.menuCommand);
				this.addCommand(this.sendToFriendCommand);
				this.addCommand(this.feedbackCommand);
				this.addCommand(this.checkUpdatesCommand);
				this.addCommand(this.aboutCommand);
				this.addCommand(AppCanvas.exitPromptCommand);
				// Routes tab menu commands to commandAction(IndiCommand).
				super.commandListener = this;
				if (categories.size() > 0)
				{
						String title = null;
						for (int i = 0; i < categories.size(); ++i)
						{
								final Resource resource = (Resource)categories.elementAt(i);
								title = resource.localName;
								// Tabs use the localized name when present and fall back to the
								// plain label.
								if (title == null)
								{
										title = resource.label;
								}
								final ItemList tabList = new ItemList(title, 0, null);
								tabList.subtitle = paper.key;
								tabList.commandListener = this;
								tabList.itemProvider = this;
								tabList.notifyOnChange = false;
								tabList.emptyText = "";
								this.addItem(tabList);
						}
						// The default tab must be selected before rebuildList, which fetches
						// whatever tabIndex holds.
						this.selectIndex(this.listAdapter.getDefaultIndex());
						if (invalidate)
						{
								AppCanvas.showScreen(this);
						}
						this.rebuildList(true, false);
						AppCanvas.adFetcher.setListener(this.listAdapter, ItemProvider.enabledAdTypes);
						AppCanvas.adFetcher.appendId(AppCanvas.activeKey);
				}
				else
				{
						// No tab was built: a paper with no categories at all goes through
						// runStep(5) with an alert, and a paper that has categories opens the
						// chooser.
						if (paper.categories.size() <= 0)
						{
								if (paper.categoriesChosen)
								{
										// Only a paper whose categories were already chosen clears
										// AppCanvas.pinnedKey here.
										AppCanvas.pinnedKey = "";
								}
								AppCanvas.drawLoading();
								AppCanvas.runStep(5);
								AppCanvas.showAlert(null, AppCanvas.strings[59], 2, null, null, null, null, false, false);
								return;
						}
						this.commandAction(this.selectCategoriesCommand);
				}
				this.refreshRequested = invalidate;
		}

		/**
		 * Dispatches by command identity. The back/select block does not return, so it falls
		 * through the later checks, none of which match that command.
		 */
		public final void commandAction(final IndiCommand cmd)
		{
				if (cmd == this.backCommand || cmd == CommandScreen.selectCommand)
				{
						this.autoSelect = true;
						final ItemList list = (ItemList)this.getSelectedItem();
						if (list != null && list.getSelectedIndex() >= 0)
						{
								final Object selectedItem = this.listAdapter.getItem(list.getSelectedIndex());
								if (selectedItem instanceof HttpRequest2)
								{
										final HttpRequest2 headline = (HttpRequest2)selectedItem;
										// Headlines with action 1, 5 or 2 load their link inside
										// the current tab; a null link does nothing; any other
										// action opens the headline as an article.
										if (headline.action == 1 || headline.action == 5 || headline.action == 2)
										{
												if (headline.link == null)
												{
														return;
												}
												// Clearing autoSelect keeps the old row index and
												// scroll position from being applied to the linked
												// page.
												this.autoSelect = false;
												this.listAdapter.select(this.tabIndex, headline.link);
												RequestQueue.getInstance();
												// Idle requests are dropped before the forced reload
												// of the new link.
												RequestQueue.removeIdle();
												this.rebuildList(false, true);
										}
										else
										{
												// Records the page, row and tab title so the article
												// view can move between items of this list.
												this.articles.set(this.listAdapter.currentPage.items, list.getSelectedIndex(), list.title);
												AppCanvas.handleEvent(headline);
										}
								}
								else if (selectedItem instanceof ScreenElement)
								{
										AppCanvas.handleEvent(selectedItem);
								}
						}
				}
				if (cmd == this.changeCountryCommand)
				{
						AppCanvas.drawLoading();
						AppCanvas.forceCountryChoice = false;
						AppCanvas.runStep(15);
				}
				else if (cmd == this.homeCommand)
				{
						AppCanvas.drawLoading();
						AppCanvas.runStep(5);
				}
				if (cmd == this.checkUpdatesCommand)
				{
						AppCanvas.offerUpgrade = true;
						new UpgradeCheckScreen((short)1, true);
						return;
				}
				if (cmd == this.aboutCommand)
				{
						AppCanvas.runStep(8);
						return;
				}
				if (cmd == AppCanvas.exitPromptCommand)
				{
						AppCanvas.runStep(-1);
						return;
				}
				if (cmd == this.newspapersCommand)
				{
						AppCanvas.drawLoading();
						AppCanvas.runStep(5);
						return;
				}
				// Example: after a null page set loadFailed, refresh reselects resource.savedLink
				// and forces a reload without the loading paint; otherwise it clears the link and
				// reloads with the loading paint.
				if (cmd == this.refreshCommand)
				{
						final Resource resource = (Resource)this.listAdapter.categories.elementAt(this.tabIndex);
						if (this.loadFailed)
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
				if (cmd == this.aboutCommand)
				{
						AppCanvas.runStep(8);
						return;
				}
				// Builds a multi-choice list with one entry per category of the active paper,
				// pre-ticked where the category is not optional. The first time, only Done is
				// offered; after a choice has been made, Save and Cancel are offered. A paper with
				// no categories goes through runStep(13) instead.
				if (cmd == this.selectCategoriesCommand)
				{
						final ScrollList list = new ScrollList(AppCanvas.strings[60]);
						this.categoryChoice = new ChoiceList(AppCanvas.strings[57], 2, list);
						FileEntry paper;
						int count;
						if ((count = (paper = AppCanvas.activePaper).categories.size()) > 0)
						{
								String label = null;
								for (int i = 0; i < count; ++i)
								{
										final Resource resource = (Resource)paper.categories.elementAt(i);
										label = resource.localName;
										if (label == null)
										{
												label = resource.label;
										}
										this.categoryChoice.add(label, null);
										if (!resource.optional)
										{
												this.categoryChoice.select(i);
										}
								}
								list.addItem(this.categoryChoice);
								if (!AppCanvas.activePaper.categoriesChosen)
								{
										list.addCommand(this.doneCommand);
								}
								else
								{
										list.addCommand(this.saveCommand);
										list.addCommand(this.categoriesCancelCommand);
								}
								list.commandListener = this;
								// String literals are interned, so this block and the one in
								// onContentLoaded lock the same object and cannot run at the same
								// time.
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
				if (cmd == this.resetCommand)
				{
						// Asks for confirmation; closeCommand and noCommand come back to this
						// method with this screen as listener.
						AppCanvas.showAlert(null, AppCanvas.strings[61], 1, AppCanvas.closeCommand, AppCanvas.noCommand, this, null, false, false);
						return;
				}
				if (cmd == AppCanvas.closeCommand)
				{
						// After the stores are cleared, the only offered command is exitCommand,
						// which ends the MIDlet.
						AppCanvas.clearRecordStores(AppCanvas.isDomestic);
						AppCanvas.showScreen(this);
						AppCanvas.showAlert(null, AppCanvas.strings[62], 1, this.exitCommand, null, this, null, true, false);
						return;
				}
				if (cmd == AppCanvas.noCommand)
				{
						AppCanvas.showScreen(MainCanvas.previous);
						return;
				}
				if (cmd == this.testConnectionCommand)
				{
						AppCanvas.showConnectResult = true;
						AppCanvas.runStep(12);
						return;
				}
				if (cmd == this.exitCommand)
				{
						AppCanvas.midlet.notifyDestroyed();
						return;
				}
				// At least one ticked entry is required; with none ticked an alert is shown and
				// nothing is saved.
				if (cmd == this.saveCommand || cmd == this.doneCommand)
				{
						boolean anySelected = false;
						for (int i = 0; i < AppCanvas.activePaper.categories.size(); ++i)
						{
								if (!this.categoryChoice.isSelected(i))
								{
										continue;
								}
								anySelected = true;
								break;
						}
						if (!anySelected)
						{
								AppCanvas.showAlert(null, AppCanvas.strings[63], 2, null, null, null, null, false, false);
								return;
						}
						AppCanvas.drawLoading();
						// The paper record is written twice around saveCategories: first marked
						// not chosen with version "0", then again with categoriesChosen true and
						// the saved version. The store that receives it depends on whether
						// familyKey equals clientFKey.
						AppCanvas.activePaper.categoriesChosen = false;
						final String listVersion = AppCanvas.activePaper.categoryListVersion;
						AppCanvas.activePaper.categoryListVersion = "0";
						if (StringUtils.isEqual(AppCanvas.familyKey, AppCanvas.clientFKey))
						{
								RecordStorage.savePaper(AppCanvas.activePaper, false, true);
						}
						else
						{
								RecordStorage.saveRecentPaper(AppCanvas.activePaper, false, true);
						}
						for (int j = 0; j < AppCanvas.activePaper.categories.size(); ++j)
						{
								final Resource resource2 = (Resource)AppCanvas.activePaper.categories.elementAt(j);
								// An unticked entry becomes optional, so the new tabs are exactly
								// the ticked categories.
								resource2.optional = !this.categoryChoice.isSelected(j);
						}
						RecordStorage.saveCategories(AppCanvas.activePaper);
						AppCanvas.activePaper.categoriesChosen = true;
						AppCanvas.activePaper.categoryListVersion = listVersion;
						if (StringUtils.isEqual(AppCanvas.familyKey, AppCanvas.clientFKey))
						{
								RecordStorage.savePaper(AppCanvas.activePaper, false, true);
						}
						else
						{
								RecordStorage.saveRecentPaper(AppCanvas.activePaper, false, true);
						}
						RecordStorage.runStoreOp(1);
						RecordStorage.runStoreOp(3);
						RecordStorage.runStoreOp(12);
						// Rebuilds the tabs from the new choice and shows them; the chooser list
						// is then dropped.
						AppCanvas.listScreen.populate(AppCanvas.activePaper, true);
						this.categoryChoice = null;
						return;
				}
				if (cmd == this.categoriesCancelCommand)
				{
						// The check reads the stored optional flags, not the chooser ticks,
						// because Cancel discards unsaved ticks.
						if (!hasChosenCategory(AppCanvas.activePaper))
						{
								AppCanvas.showAlert(null, AppCanvas.strings[63], 2, null, null, null, null, false, false);
								return;
						}
						// On a first-time chooser, Cancel still builds the tabs, marks the paper
						// chosen and saves it; otherwise it just returns to this screen.
						if (!AppCanvas.activePaper.categoriesChosen)
						{
								AppCanvas.drawLoading();
								AppCanvas.listScreen.populate(AppCanvas.activePaper, true);
								AppCanvas.activePaper.categoriesChosen = true;
								RecordStorage.savePaper(AppCanvas.activePaper, false, true);
						}
						else
						{
								AppCanvas.showScreen(this);
						}
						this.categoryChoice = null;
						return;
				}
				if (cmd == this.shareCommand)
				{
						Registry.lookupDetails(this.shareUrl, true);
						return;
				}
				if (cmd == this.copyCommand)
				{
						// The copy result is shown only when it is non-null and non-empty; the
						// alert's back command returns to the previous screen.
						final String lookup = Registry.lookupDetails(this.shareUrl, false);
						if (!"".equals(lookup) && lookup != null)
						{
								AppCanvas.showAlert(null, lookup, 1, AppCanvas.backCommand, null, this, null, false, false);
						}
						return;
				}
				if (cmd == AppCanvas.backCommand)
				{
						AppCanvas.showScreen(MainCanvas.previous);
						return;
				}
				if (cmd == this.imagesCommand)
				{
						// Flips the global image setting, renames the command, persists the
						// setting with runStoreOp(6) and redraws the tab without the loading paint
						// or forced reload.
						AppCanvas.showImages = !AppCanvas.showImages;
						this.imagesCommand.title = ((AppCanvas.showImages) ? AppCanvas.strings[51] : AppCanvas.strings[50]);
						RecordStorage.runStoreOp(6);
						this.rebuildList(false, false);
						return;
				}
				if (cmd == this.notificationCommand)
				{
						// Runs on its own thread because pingPush is called here and the UI thread
						// must not wait on it.
						new Thread(new Runnable()
						{
								public final void run()
								{
										String message = null;
										// pushState 0 means enable and 1 means disable; any other
										// value returns without an alert. State and title change
										// only when pingPush succeeds, and the result is always
										// announced by an alert.
										if (AppCanvas.pushState == 0)
										{
												if (UpgradeCheckScreen.pingPush(1))
												{
														AppCanvas.pushState = 1;
														ItemProvider.this.notificationCommand.title = "Disable Notifications";
														AppCanvas.midlet.registerConnection();
														RecordStorage.runStoreOp(6);
														message = "Push notification settings enabled.";
												}
												else
												{
														message = "Failed to enable Push notifications. Please retry!";
												}
										}
										else
										{
												if (AppCanvas.pushState != 1)
												{
														return;
												}
												if (UpgradeCheckScreen.pingPush(0))
												{
														AppCanvas.pushState = 0;
														ItemProvider.this.notificationCommand.title = "Enable Notifications";
														AppCanvas.midlet.stopNotificationMessageService();
														RecordStorage.runStoreOp(6);
														message = "Push notification settings disabled.";
												}
												else
												{
														message = "Failed to disable Push notifications. Please retry!";
												}
										}
										AppCanvas.showAlert(null, message, 2, null, null, null, null, false, false);
								}
						}).start();
						return;
				}
				// The phone field takes at most 13 characters; its commands go to
				// commandAction(Command, Displayable).
				if (cmd == this.sendToFriendCommand)
				{
						this.sendToFriendForm = new Form("Send To Friend");
						this.contactField = new TextField(AppCanvas.strings[64], "", 13, TextField.PHONENUMBER);
						this.sendToFriendForm.append(this.contactField);
						this.sendToFriendForm.addCommand(this.sendCommand);
						this.sendToFriendForm.addCommand(this.cancelCommand);
						this.sendToFriendForm.setCommandListener(this);
						MainCanvas.setDisplayable(this.sendToFriendForm);
						return;
				}
				// Any command not matched above stops here, so only feedbackCommand builds the
				// feedback form.
				if (cmd != this.feedbackCommand)
				{
						return;
				}
				// The contact field takes up to 50 characters and the feedback field up to 512;
				// contactField is shared with the send-to-friend form.
				this.feedbackForm = new Form("Feedback");
				this.contactField = new TextField("Enter phone number / email id", "", 50, TextField.ANY);
				this.feedbackField = new TextField("Enter feedback", "", 512, TextField.ANY);
				this.feedbackForm.append(this.contactField);
				this.feedbackForm.append(this.feedbackField);
				this.feedbackForm.addCommand(this.feedbackSubmitCommand);
				this.feedbackForm.addCommand(this.cancelCommand);
				this.feedbackForm.setCommandListener(this);
				MainCanvas.setDisplayable(this.feedbackForm);
		}

		/**
		 * Handles the LCDUI form commands, setting ProgressBar.busy while each one runs and
		 * clearing it before returning.
		 */
		public final void commandAction(final Command cmd, final Displayable displayable)
		{
				if (cmd == this.sendCommand)
				{
						ProgressBar.busy = true;
						final String number;
						// An empty number shows an error alert and leaves the form open.
						if ((number = this.contactField.getString()).length() == 0)
						{
								MainCanvas.setDisplayable(new Alert(AppCanvas.strings[65], AppCanvas.strings[66], null, AlertType.ERROR));
								ProgressBar.busy = false;
								return;
						}
						AppCanvas.usageLog.append("<sendToFriend>" + number + "</sendToFriend>");
						AppCanvas.showScreen(AppCanvas.listScreen);
						// The SMS is sent on its own thread, and this screen receives the outcome
						// through onSmsSent.
						new Thread(new SmsSender(number, AppCanvas.friendSmsText, true, this, null)).start();
						ProgressBar.busy = false;
						return;
				}
				else
				{
						// Cancel leaves the form and drops the form and contact references; the
						// send-to-friend form reference is kept.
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
						final String contact = this.contactField.getString();
						final String feedback = this.feedbackField.getString();
						// Empty feedback shows the error alert and keeps the form open; otherwise
						// the payload is built from the escaped text.
						if (feedback == null || feedback.length() > 0)
						{
								final StringBuffer sb;
								(sb = new StringBuffer()).append("<feedback>" + escapeXml(feedback) + "  ContactInfo: " + escapeXml(contact) + "</feedback>");
								// With no AppCanvas.feedbackLink set, nothing is posted and no
								// alert appears.
								if (AppCanvas.feedbackLink != null)
								{
										MainCanvas.setDisplayable(new Alert(AppCanvas.strings[54], AppCanvas.strings[118], null, AlertType.INFO));
										new Thread()
										{
												public final void run()
												{
														try
														{
																// POSTs the payload to baseUrl plus feedbackLink
																// through the shared RequestQueue; the form is
																// dropped and the list is shown only when
																// httpRequest.succeeded is true.
																final HttpRequest httpRequest = new HttpRequest(2, AppCanvas.baseUrl + AppCanvas.feedbackLink, "POST", sb.toString(), 1, null, true);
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
																// Any exception during the post gets the same error
																// alert as a failed request.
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
						// Only &, < and > are replaced because the text goes into element content;
						// for example "a<b & c" becomes "a&lt;b &amp; c".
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

		/**
		 * Applies a fetched page to the selected tab's list and screen commands, then clears
		 * loading, hides progress and repaints; any exception sends the user to the newspapers
		 * step.
		 */
		public final void renderContent(final PageResponse response, final HttpRequest request)
		{
				try
				{
						// When another screen is showing, only the loading state is cleared.
						// During an article refresh, the row whose uid matches
						// PageCache.currentUid becomes the new position; with no match, the old
						// position is kept.
						if (!(MainCanvas.current instanceof ItemProvider))
						{
								this.loading = false;
								AppCanvas.progressBar.hide();
								if (this.refreshingArticle)
								{
										for (int i = 0; i < response.items.size(); ++i)
										{
												if (response.items.elementAt(i) instanceof HttpRequest2)
												{
														if (((HttpRequest2)response.items.elementAt(i)).uid.equals(PageCache.currentUid))
														{
																this.articles.position = i;
														}
												}
										}
										this.articles.set(response.items, this.articles.position, this.articles.getCurrentText());
										AppCanvas.handleEvent(this.listAdapter.getItem(this.articles.position));
										this.refreshingArticle = false;
										AppCanvas.refreshItemUid = null;
								}
								return;
						}
						// An unregistered user with a pending registration form sees that form
						// first, and the page is not rendered.
						if (!AppCanvas.isReg && null != AppCanvas.registrationForm && !AppCanvas.registrationDone)
						{
								new ElementScreen(AppCanvas.registrationForm, null).autoOpen = true;
								return;
						}
						final ItemList list = (ItemList)this.getSelectedItem();
						if (response != null)
						{
								AppCanvas.adFetcher.setListener(this.listAdapter, ItemProvider.enabledAdTypes);
								// Pages of kind 6 always load icons (see getItemImage), so the
								// images toggle is removed for them and put back for other kinds
								// when rich lists are on.
								if (response.kind == 6)
								{
										this.menuCommand.subCommands.removeElement(this.imagesCommand);
								}
								else if (!this.menuCommand.subCommands.contains(this.imagesCommand) && PageCache.richLists)
								{
										this.menuCommand.addSubCommand(this.imagesCommand);
								}
								// Share and copy are removed on each render and added again only
								// for a page with a subscriptionId; share also needs
								// lookupInfo.form.
								this.removeCommand(this.shareCommand);
								this.removeCommand(this.copyCommand);
								this.shareUrl = null;
								ItemInfo lookupInfo = null;
								if (response.subscriptionId != null)
								{
										lookupInfo = Registry.lookupInfo(response.subscriptionId);
										this.shareUrl = response.subscriptionId;
										this.shareCommand.title = lookupInfo.option;
										if (lookupInfo.form != null)
										{
												this.addCommand(this.shareCommand);
										}
										this.addCommand(this.copyCommand);
								}
								this.refreshListItem(list);
								// The ad listener stays attached only while the page has items.
								AppCanvas.adFetcher.setListener((response.items.size() > 0) ? this.listAdapter : null, ItemProvider.enabledAdTypes);
								// A page that has items while the list is still empty returns
								// here, leaving the empty text, loadFailed and loading untouched.
								if (response.items.size() > 0 && list.itemCount <= 0)
								{
										return;
								}
								list.emptyText = CommandScreen.joinLines(StringUtils.split(AppCanvas.strings[70], "##"));
								// The registry's default text, when present, replaces the generic
								// empty-list message.
								if (lookupInfo != null && lookupInfo.defaultText != null)
								{
										list.emptyText = lookupInfo.defaultText;
								}
								this.loadFailed = false;
						}
						else
						{
								// A null page shows the failure text and sets loadFailed, so the
								// next refresh uses savedLink.
								list.emptyText = CommandScreen.joinLines(StringUtils.split(AppCanvas.strings[71], "##"));
								this.loadFailed = true;
						}
				}
				catch (Exception ex)
				{
						this.commandAction(this.newspapersCommand);
				}
				this.loading = false;
				AppCanvas.progressBar.hide();
				this.repaint();
		}

		/**
		 * Clears the list's busy flag and restores the paper's title and logo.
		 */
		private void refreshListItem(final ItemList list)
		{
				list.busy = false;
				this.setTitleAndImage(AppCanvas.activePaper.title, NewspaperListScreen.decodeImage(AppCanvas.activePaper.logo));
		}

		/**
		 * Builds a fresh list for tab index from response and swaps it in; a null response or
		 * negative index does nothing, and any exception goes to the newspapers step.
		 */
		public final void onContentLoaded(final PageResponse response, final int index)
		{
				try
				{
						int selectedPosition = 0;
						if (response == null || index < 0)
						{
								return;
						}
						final ItemList list = (ItemList)this.getItemAt(index);
						// The old list's selection and scroll offset are read before it is
						// replaced, so they can be carried over.
						final int selectedIndex = list.getSelectedIndex();
						final int scrollOffset2 = list.firstRowY;
						final Resource category = (Resource)this.listAdapter.categories.elementAt(index);
						final ItemList newList = new ItemList(category.localName != null ? category.localName : category.label, 0, null);
						newList.notifyOnChange = false;
						newList.itemProvider = this;
						newList.commandListener = this;
						newList.emptyText = "";
						// Rows are built only for kinds 1, 6 and 8; other kinds replace the tab
						// with an empty list. The itemCount test always holds for a list that was
						// just created.
						if ((response.kind == 1 || response.kind == 6 || response.kind == 8) && newList.itemCount <= 0)
						{
								this.refreshListItem(newList);
								// rowHeight is declared outside the loop, so a row that sets no
								// height reuses the previous row's value.
								int rowHeight = 0;
								if (response.kind == 6)
								{
										newList.setColors(-14215401, -9868951, -16777216, -16777216);
								}
								else
								{
										newList.setColors(-16754268, -16754779, -14277593, -11842741);
								}
								for (int i = 0; i < response.items.size(); ++i)
								{
										String summary = null;
										FrameEntry row;
										if (response.items.elementAt(i) instanceof HttpRequest2)
										{
												final HttpRequest2 headline = (HttpRequest2)response.items.elementAt(i);
												if (headline.body != null)
												{
														// The headline body is decoded as UTF-8 to form the
														// row summary.
														summary = new String(headline.body, 0, headline.body.length, "UTF-8");
												}
												if (response.kind == 6)
												{
														// Kind 6 headlines that are not link rows get layout
														// 7 and a row height of the icon height plus 10,
														// falling back to the placeholder icon; for example,
														// an icon height of 40 gives 50.
														if (!headline.linkRow)
														{
																headline.layout = 7;
																if (headline.iconHeight == 0)
																{
																		if (ItemList.placeholderIcon != null)
																		{
																				rowHeight = ItemList.placeholderIcon.getHeight() + 10;
																		}
																}
																else
																{
																		rowHeight = headline.iconHeight + 10;
																}
																if (headline.iconWidth == 0)
																{
																		if (ItemList.placeholderIcon != null)
																		{
																				headline.iconWidth = ItemList.placeholderIcon.getWidth();
																		}
																}
														}
												}
												else if (!PageCache.richLists)
												{
														headline.layout = 1;
														headline.iconWidth = 0;
														rowHeight = 0;
												}
												// For kind 8, the row whose uid equals the uid
												// stored for activeKey in collectionUids becomes the
												// selected position.
												if (response.kind == 8 && AppCanvas.collectionUids.containsKey(AppCanvas.activeKey))
												{
														if (headline.uid.equals(AppCanvas.collectionUids.get(AppCanvas.activeKey)))
														{
																selectedPosition = i;
														}
												}
												row = new FrameEntry(headline.title, summary, null, headline.layout, headline.iconWidth, rowHeight, headline.action != 0, false, false);
										}
										else
										{
												// Items that are neither headlines nor screen
												// elements get no row.
												if (!(response.items.elementAt(i) instanceof ScreenElement))
												{
														continue;
												}
												final ScreenElement ad = (ScreenElement)response.items.elementAt(i);
												// Ad rows show their text with layout 6 when
												// elementType is 1, and the strings[72] text with
												// layout 4 otherwise; they are selectable when they
												// have a first label or a popup form.
												row = new FrameEntry((ad.elementType == 1) ? ad.text : AppCanvas.strings[72], null, null, (ad.elementType == 1) ? 6 : 4, ad.width, ad.height, ad.labels[0] != null || ad.formPopup != null, false, true);
										}
										newList.addItem(row);
								}
						}
						synchronized ("Lockword")
						{
								// Kind 8 pages select the matched row; other pages restore the old
								// row and scroll only while autoSelect holds.
								if (response.kind == 8)
								{
										newList.selectIndex(selectedPosition);
								}
								else if (this.autoSelect)
								{
										newList.selectIndex(selectedIndex);
										newList.firstRowY = scrollOffset2;
								}
								this.autoSelect = true;
								this.replaceItem(newList, index);
						}
				}
				catch (Exception ex2)
				{
						this.commandAction(this.newspapersCommand);
				}
		}

		/**
		 * Share and copy belong to the previous tab's page, so they are removed; queued messages
		 * are cleared before the new tab loads.
		 */
		public final void onTabChanged(final int previousTab, final int tab)
		{
				super.onTabChanged(previousTab, tab);
				this.removeCommand(this.shareCommand);
				this.removeCommand(this.copyCommand);
				RequestQueue.getInstance();
				RequestQueue.clearMessages();
				this.rebuildList(false, false);
		}

		/**
		 * Fetches the current tab. A non-null result is rendered at once; a null result leaves the
		 * list empty and either shows the progress bar or, when a wait image exists, sets loading
		 * so drawBanner shows it.
		 */
		public final void rebuildList(final boolean showLoading, final boolean force)
		{
				if (showLoading)
				{
						((ItemList)this.getSelectedItem()).paint();
				}
				// refreshItemUid must be set before fetch, and with refreshingArticle set the
				// method returns right after fetch without touching the list.
				if (this.refreshingArticle)
				{
						AppCanvas.refreshItemUid = PageCache.currentUid;
				}
				final PageResponse response = this.listAdapter.fetch(this.tabIndex, -1, showLoading, force);
				if (this.refreshingArticle)
				{
						return;
				}
				if (response != null)
				{
						this.renderContent(response, null);
						return;
				}
				AppCanvas.adFetcher.setListener(null, ItemProvider.enabledAdTypes);
				final ItemList list;
				(list = (ItemList)this.getSelectedItem()).emptyText = "";
				// Only a list that already has rows is repainted before the wait indicator is set
				// up.
				if (list.itemCount > 0)
				{
						list.paint();
				}
				list.busy = false;
				this.setTitleAndImage(AppCanvas.activePaper.title, NewspaperListScreen.decodeImage(AppCanvas.activePaper.logo));
				this.loading = false;
				if (AppCanvas.waitAdImage != null)
				{
						this.loading = true;
						AppCanvas.progressBar.hide();
				}
				this.repaint();
				// The progress bar is shown only after repaint and only when the banner is not in
				// use.
				if (!this.loading)
				{
						AppCanvas.progressBar.show(LayoutConstants.listPanel.fillColor);
				}
		}

		/**
		 * Every show or hide clears the article-refresh flags and reattaches the ad listener; a
		 * false value rebuilds the current tab. The superclass is told only while this screen is
		 * current.
		 */
		public final void onShowingChanged(final boolean shown)
		{
				this.refreshingArticle = false;
				AppCanvas.adFetcher.setListener(this.listAdapter, ItemProvider.enabledAdTypes);
				ArticlePage.refreshRequested = false;
				if (!shown)
				{
						this.rebuildList(false, false);
				}
				if (MainCanvas.current instanceof ItemProvider)
				{
						super.onShowingChanged(shown);
				}
		}

		/**
		 * Hides the progress bar when MainCanvas.shown is set and detaches the ad listener before
		 * the superclass handles focus.
		 */
		public final void onFocusChanged(final boolean focused)
		{
				if (MainCanvas.shown)
				{
						AppCanvas.progressBar.hide();
				}
				AppCanvas.adFetcher.setListener(null, ItemProvider.enabledAdTypes);
				super.onFocusChanged(focused);
		}

		public final void onCustomKey(final int keyCode)
		{
				// The left soft key hides the progress bar and then continues through the switch
				// to the default branch.
				if (keyCode == PlatformKeys.keyLeftSoft)
				{
						AppCanvas.progressBar.hide();
				}
				switch (keyCode)
				{
						// Key 0 takes the same step as the exit prompt command.
						case Canvas.KEY_NUM0:
						{
								AppCanvas.runStep(-1);
								return;
						}
						case Canvas.KEY_NUM1:
						{
								this.commandAction(this.selectCategoriesCommand);
								return;
						}
						case Canvas.KEY_NUM2:
						{
								this.commandAction(this.homeCommand);
								return;
						}
						case Canvas.KEY_NUM3:
						{
								// Key 3 acts only when more than one family exists; otherwise it
								// breaks out and is not passed to the superclass.
								if (AppCanvas.familyCount > 1)
								{
										this.commandAction(this.changeCountryCommand);
										return;
								}
								break;
						}
						case Canvas.KEY_NUM5:
						// Key codes 71 and 103 refresh as well, the same as key 5.
						case 71:
						case 103:
						{
								this.commandAction(this.refreshCommand);
								return;
						}
						default:
						{
								super.onCustomKey(keyCode);
								break;
						}
				}
		}

		/**
		 * Clears session data, cached ads and queued messages, and drops the adapter's current
		 * page.
		 */
		public final void clearState()
		{
				SessionState.clear();
				AppCanvas.adFetcher.clearCache();
				RequestQueue.getInstance();
				RequestQueue.clearMessages();
				this.listAdapter.currentPage = null;
		}

		/**
		 * True when at least one category is not optional; an empty category list gives false.
		 */
		private static boolean hasChosenCategory(final FileEntry paper)
		{
				boolean chosen = false;
				for (int i = 0; i < paper.categories.size(); ++i)
				{
						if (!((Resource)paper.categories.elementAt(i)).optional)
						{
								chosen = true;
								break;
						}
				}
				return chosen;
		}

		/**
		 * A headline icon comes from the adapter cache only when images are enabled or the page is
		 * kind 6; an ad gives its animation, else its still image; any other item gives null.
		 */
		public final Object getItemImage(final int row)
		{
				Object image = null;
				final Object item;
				if ((item = this.listAdapter.getItem(row)) instanceof HttpRequest2)
				{
						if (AppCanvas.showImages || this.listAdapter.currentPage.kind == 6)
						{
								final HttpRequest2 headline = (HttpRequest2)item;
								image = (Image)this.listAdapter.getCached(0, headline.iconUrl, false);
						}
				}
				else if (item instanceof ScreenElement)
				{
						final ScreenElement ad = (ScreenElement)item;
						if (ad.animation != null)
						{
								image = ad.animation;
						}
						else
						{
								image = ad.image;
						}
				}
				return image;
		}

		/**
		 * Returns false when not loading. Otherwise it draws the wait text centered 5 pixels below
		 * the menu panel top, with the wait image one text line plus 3 pixels lower; for example,
		 * a panel y of 100 and line height of 16 place the text at 105 and the image at 124.
		 */
		public final boolean drawBanner()
		{
				if (this.loading)
				{
						final String text = AppCanvas.strings[72];
						ItemMetrics style;
						if (AppCanvas.activePaper != null)
						{
								// The style depends on the paper's phoneFont flag, with the badge
								// style as the default when no paper is active.
								if (AppCanvas.activePaper.phoneFont)
								{
										style = LayoutConstants.ghostStyle;
								}
								else
								{
										style = LayoutConstants.badgeStyle;
								}
						}
						else
						{
								style = LayoutConstants.badgeStyle;
						}
						CommandScreen.drawTextOnScreen(text, 0, text.length(), LayoutConstants.menuPanel.x + LayoutConstants.menuPanel.width / 2, LayoutConstants.menuPanel.y + 5, style.kind, style.size, style.fontStyle, style.color, style.selectedColor, CommandScreen.screenWidth, 3, Graphics.HCENTER | Graphics.TOP);
						CommandScreen.graphics.drawImage(AppCanvas.waitAdImage, LayoutConstants.menuPanel.x + LayoutConstants.menuPanel.width / 2, LayoutConstants.menuPanel.y + (5 + style.lineHeight) + 3, Graphics.HCENTER | Graphics.TOP);
						return true;
				}
				return false;
		}

		/**
		 * Repaints the list of one tab; a negative index is ignored.
		 */
		public final void relayout(final int index)
		{
				if (index < 0)
				{
						return;
				}
				((ItemList)this.getItemAt(index)).paint();
		}

		/**
		 * The alert is shown only when PlatformKeys.platform is not 0; otherwise the result is
		 * silent.
		 */
		public final void onSmsSent(final boolean sent)
		{
				String message = AppCanvas.strings[73];
				if (!sent)
				{
						message = AppCanvas.strings[74];
				}
				if (PlatformKeys.platform != 0)
				{
						AppCanvas.showAlert(null, message, 2, null, null, null, null, false, false);
				}
		}

		/**
		 * Vector.contains and indexOf compare with Resource.equals, and the probe has only its key
		 * set; an unknown key does nothing.
		 */
		public static void selectCategoryByKey(final String categoryKey)
		{
				final Resource probe;
				(probe = new Resource()).key = categoryKey;
				if (AppCanvas.activePaper.categories.contains(probe))
				{
						AppCanvas.drawLoading();
						final Resource category = (Resource)AppCanvas.activePaper.categories.elementAt(AppCanvas.activePaper.categories.indexOf(probe));
						// An optional category is made visible and saved so that it gets a tab.
						if (category.optional)
						{
								category.optional = false;
								RecordStorage.saveCategories(AppCanvas.activePaper);
						}
						// selectedKey is set only when categories were already chosen; activeKey
						// is always set before the tabs are rebuilt.
						if (AppCanvas.activePaper.categoriesChosen)
						{
								AppCanvas.selectedKey = categoryKey;
						}
						AppCanvas.activeKey = categoryKey;
						AppCanvas.listScreen.populate(AppCanvas.activePaper, true);
				}
		}

		/**
		 * Gives outside code access to the private notification command.
		 */
		public static IndiCommand getNotificationCommand(final ItemProvider list)
		{
				return list.notificationCommand;
		}

		/**
		 * Replaces the screen's feedback form and returns the form that was set.
		 */
		public static Form setFeedbackForm(final ItemProvider list, final Form form)
		{
				return list.feedbackForm = form;
		}
}
