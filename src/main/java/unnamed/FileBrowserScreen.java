package unnamed;

import java.util.Vector;

public final class FileBrowserScreen extends FormBase implements CommandListener {
    private static FileBrowserScreen instance = new FileBrowserScreen();
    private boolean showHidden;
    private String currentPath;
    private PathListener listener;
    private Menu menu = new Menu();

    private FileBrowserScreen() {
        final ScreenMetrics metrics = FileItem.getMetrics();
        setSpacing((metrics == null ? 0 : metrics.height) < 16 ? 8 : 0);
        setMetrics(new ScreenMetrics[]{metrics});
        setCyclic(false);
    }

    public static void setShowHidden(boolean val) {
        instance.showHidden = val;
    }

    public static void setListener(PathListener l) {
        instance.listener = l;
    }

    public static void showRoot() {
        if (FileSystem.isAvailable()) {
            instance.currentPath = "/";
            instance.show();
        }
    }

    private void refresh() {
        try {
            beginUpdate();
            clearItems();
            final Vector items = FileSystem.listFiles(currentPath, showHidden);
            resetScroll();
            list.setItems(items);
            layoutItems();
            updateScroll();
            selectFirst();
            endUpdate();
            updateTitle();
        } catch (ProtocolException pe) {
            ProtocolException.report(pe);
        } catch (Exception e) {
            ProtocolException.report(new ProtocolException(191, 2, '\0'));
        }
    }

    protected final void onSelect() {
        final Object selected = getSelected();
        if (selected == null) return;
        final FileItem item = (FileItem) selected;
        if (item.isParent()) {
            final int sep = currentPath.lastIndexOf('/', currentPath.length() - 2);
            currentPath = sep != -1 ? currentPath.substring(0, sep + 1) : "/";
            refresh();
        } else if (item.isDirectory()) {
            currentPath = new StringBuffer().append(currentPath).append(item.getName()).toString();
            refresh();
        } else {
            listener.fileChosen(new StringBuffer().append(currentPath).append(item.getName()).toString());
        }
    }

    private void updateTitle() {
        final FileItem item = (FileItem) getSelected();
        final String title = item.getName();
        final int size = (int) item.getSize();
        if (size > 0) {
            final String sizeStr = StringUtil.formatSize(size, false);
            setTitle(new StringBuffer().append(title).append(", ").append(sizeStr).toString());
        } else {
            setTitle(title);
        }
        menu.clear();
        final boolean hasAction = showHidden ? item.isDirectory() : item.isSupported();
        if (hasAction && !item.isParent()) {
            menu.add("f2", 1);
        }
        if (item.isDirectory()) {
            menu.add("C1", 2);
        }
        menu.add("p", 0);
        menu.setListener(this);
    }

    protected final void onShow() {
        updateTitle();
    }

    public final void onKeyPressed(int key, int repeats, int state) {
        if (state == 1) {
            switch (key) {
                case 1048576: menu.show(); break;
                case 1048577:
                case 1048579: menu.trigger(0); break;
                default: super.onKeyPressed(key, repeats, state); break;
            }
        } else {
            super.onKeyPressed(key, repeats, state);
        }
    }

    protected final void onStart() {
        refresh();
        InputHelper.showHints("d1", "C1", "p");
    }

    public final void onCommand(Menu menu, int cmd) {
        switch (cmd) {
            case 0: AppController.goBack(); break;
            case 1: {
                final Object selected = getSelected();
                if (selected == null) return;
                final FileItem item = (FileItem) selected;
                if (item.isDirectory()) {
                    listener.folderChosen(item.getPath());
                } else {
                    listener.fileChosen(item.getPath());
                }
                break;
            }
            case 2: onSelect(); break;
        }
    }
}
