package io.belnetia.pojo;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * QueueManager class manages our Browsers. The QueueManager keeps track of
 * the currently visible/resumed Browser as well as maintains a List of
 * all Browsers opened. It handles pausing existing Browsers as new Browsers
 * are opened and are swapped with Browsers. The QueueManager also provide interfaces
 * to respond to changes to the queue and size of the queue.
 */
public class QueueManager {
    private BrowserTab current;
    private String pendingUrl;
    private List<BrowserTab> items;
    private Set<SizeListener> sizeListeners;
    private Set<QueueListener> queueListeners;
    private static QueueManager instance = new QueueManager();
    private final int maxSize;

    private QueueManager(int maxSize) {
        this.maxSize = maxSize;
        items = new ArrayList<>();
        sizeListeners = new HashSet<>();
        queueListeners = new HashSet<>();
    }

    private QueueManager() {
        this(10);
    }

    /**
     * Get the last Browser that was opened/resumed.
     */
    public BrowserTab getCurrent() {
        return current;
    }

    /**
     * Get all the Browser that are currently in the QueueManager.
     */
    public List<BrowserTab> getItems() {
        return items;
    }

    public boolean isFull() {
        return items.size() == maxSize;
    }

    public static QueueManager getInstance() {
        return instance;
    }

    /**
     * Create a new {@link BrowserTab} in the QueueManager
     */
    public BrowserTab create(Context context, String url) {
        return create(context, url, null);
    }

    /**
     * Create a new {@link BrowserTab} in the QueueManager with a parent
     */
    public BrowserTab create(Context context, String url, BrowserTab parent) {
        if (items.size() >= maxSize) {
            for (SizeListener l : sizeListeners) {
                l.onFull();
            }
            return null;
        }
        BrowserTab browserTab = new BrowserTab(context, url);
        browserTab.setParent(parent);
        addTab(browserTab);
        return browserTab;
    }

    /**
     * Adds a {@link BrowserTab} to the QueueManager
     *
     * @param browserTab the browserTab to be added
     */
    private void addTab(final BrowserTab browserTab) {
        browserTab.applyTitleFallback();
        setCurrent(browserTab);
        items.add(browserTab);
        for (QueueListener listener : queueListeners) {
            listener.onAdded(current);
        }
        for (SizeListener listener : sizeListeners) {
            listener.onSizeChanged(items.size());
        }
    }

    /**
     * Removes a {@link BrowserTab} from the QueueManager. If the browserTab removed is the
     * current browserTab we resume its parent, or else the last browserTab in the queue
     *
     * @param browserTab the browserTab to be removed
     */
    public boolean remove(final BrowserTab browserTab) {
        boolean result = items.remove(browserTab);

        if (current == browserTab) {
            BrowserTab next = current.getParent();
            if (next == null) {
                int newIdx = items.size() - 1;
                if (newIdx >= 0) {
                    next = items.get(newIdx);
                }
            }
            setCurrent(next);
        }

        for (QueueListener l : queueListeners) {
            l.onRemoved(browserTab);
        }

        for (SizeListener l : sizeListeners) {
            l.onSizeChanged(items.size());
        }

        browserTab.destroy();

        return result;
    }

    /**
     * Sets the current {@link BrowserTab}, pausing the original {@link BrowserTab} and
     * resuming the current Browser
     *
     * @return the old BrowserTab
     */
    public BrowserTab setCurrent(final BrowserTab newCurrent) {
        if (newCurrent == null && current == null) {
            return null;
        }

        BrowserTab oldCurrent = current;

        if (current != null) {
            current.pause();
        }

        current = newCurrent;

        for (QueueListener l : queueListeners) {
            l.onCurrentChanged(oldCurrent, current);
        }
        if (current != null) {
            current.resume();
        }
        return oldCurrent;
    }

    /**
     * Adds a {@link SizeListener} to listen to updates about the QueueManager
     *
     * @param listener responds to changes to size
     */
    public void addSizeListener(SizeListener listener) {
        sizeListeners.add(listener);
    }

    /**
     * Adds a {@link QueueListener} to listen to updates about the QueueManager's queue
     *
     * @param listener responds to changes to queue
     */
    public void addQueueListener(QueueListener listener) {
        queueListeners.add(listener);
    }

    /**
     * Destroys/Reset the QueueManager. It clears the queue and the current {@link BrowserTab}
     * and removes all listeners
     */
    public void clear() {
        for (Iterator<BrowserTab> iterator = items.iterator();
             iterator.hasNext(); ) {
            BrowserTab browserTab = iterator.next();
            browserTab.destroy();
            iterator.remove();
        }
        queueListeners.clear();
        sizeListeners.clear();
        current = null;
    }

    public boolean isActive() {
        return current != null && current.canGoBack() || !items.isEmpty();
    }

    /**
     * The user has attempted to navigate "back". In response to this, the current browser is
     * first given a chance to process the request. If the browser cannot service this request,
     * the queue manager pops the top-most browser to do so.
     */
    public void advance() {
        if ((current == null || !current.goBack()) && !items.isEmpty()) {
            if (current != null) {
                remove(current);
            } else {
                setCurrent(items.get(items.size() - 1));
            }
        }
    }

    public List<BrowserTab> getTabs() {
        return getItems();
    }

    public BrowserTab setCurrentTab(BrowserTab tab) {
        return setCurrent(tab);
    }

    public BrowserTab openTab(Context context, String url) {
        return create(context, url);
    }

    public BrowserTab openChildTab(Context context, String url, BrowserTab parent) {
        return create(context, url, parent);
    }

    public void add(BrowserTab browserTab) {
        addTab(browserTab);
    }

    public void setPendingUrl(String pendingUrl) {
        this.pendingUrl = pendingUrl;
    }

    public void setQueueListener(QueueListener listener) {
        queueListeners.clear();
        addQueueListener(listener);
    }

    public void setSizeListener(SizeListener listener) {
        sizeListeners.clear();
        addSizeListener(listener);
    }

    public boolean hasPrevious() {
        return isActive();
    }

    public void switchToPrevious() {
        advance();
    }

    /**
     * To be implemented by any class wanting to receive updates about changes to the QueueManager size
     */
    public interface SizeListener {
        /**
         * Respond to QueueManager size change.
         *
         * @param size current QueueManager size
         */
        void onSizeChanged(int size);

        void onFull();
    }

    /**
     * To be implemented by any class wanting to receive updates about changes to the QueueManager's queue
     */
    public interface QueueListener {
        /**
         * A Browser was removed
         */
        void onRemoved(BrowserTab tab);

        /**
         * The current Browser has changed
         */
        void onCurrentChanged(BrowserTab oldTab, BrowserTab newTab);

        /**
         * A Browser was added
         */
        void onAdded(BrowserTab tab);
    }
}
