// Stand-in for the private download library (easydownload): the service that hosts a small HTTP download engine
// (GET over the shared okhttp client, resumed with Range, tasks kept in a JSON file) and serves b_2 and c_2 to easyipc
// clients. Events go out on the easyipc hub (g), on the main thread, under the keys below.
package cn.uc.android.library.easydownload.service;

import android.os.Handler;
import android.os.Looper;

import cn.uc.android.library.easydownload.b_2;
import cn.uc.android.library.easydownload.c.a_2;
import cn.uc.android.library.easydownload.c_2;
import cn.uc.android.library.easydownload.event.CancelEvent;
import cn.uc.android.library.easydownload.event.FailEvent;
import cn.uc.android.library.easydownload.event.PauseEvent;
import cn.uc.android.library.easydownload.event.ProgressEvent;
import cn.uc.android.library.easydownload.event.StartEvent;
import cn.uc.android.library.easydownload.event.UpdateEvent;
import cn.uc.android.library.easydownload.model.DownloadTask;
import cn.uc.android.library.easyipc.RemoteService;
import cn.uc.android.library.easyipc.g;
import cn.uc.library.easydownload.a_2.d;
import cn.uc.library.easydownload.net.HttpClientProvider;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class DefaultDownloadService extends RemoteService implements b_2, c_2 {
    public static final String EVENT_TASKS = "easydownload.tasks";
    public static final String EVENT_ADDED = "easydownload.added";
    public static final String EVENT_REMOVED = "easydownload.removed";
    public static final String EVENT_CLEARED = "easydownload.cleared";
    public static final String EVENT_START = "easydownload.start";
    public static final String EVENT_UPDATE = "easydownload.update";
    public static final String EVENT_PAUSE = "easydownload.pause";
    public static final String EVENT_CANCEL = "easydownload.cancel";
    public static final String EVENT_FAIL = "easydownload.fail";
    public static final String EVENT_PROGRESS = "easydownload.progress";
    public static final String EVENT_SUMMARY = "easydownload.summary";

    private static final long PROGRESS_INTERVAL_MS = 500;

    private final Map<String, DownloadTask> tasks = new LinkedHashMap<>();
    private final Map<String, Call> calls = new HashMap<>();
    private final ExecutorService workers = Executors.newFixedThreadPool(3);
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();
    private File store;
    private boolean autoStart;
    private int maxTaskCount = Integer.MAX_VALUE;

    @Override
    public void onCreate() {
        super.onCreate();
        store = new File(getFilesDir(), "easydownload_tasks.json");
        load();
        b();
    }

    /** Hook run when the service is created. */
    protected void b() {
    }

    protected abstract d d();

    @Override
    public synchronized void a(boolean autoStart) {
        this.autoStart = autoStart;
    }

    @Override
    public synchronized void b(boolean resumeInterrupted) {
        if (!resumeInterrupted) return;
        for (DownloadTask task : new ArrayList<>(tasks.values())) {
            if ((task.status == DownloadTask.STATUS_WAITING || task.status == DownloadTask.STATUS_RUNNING)
                    && !calls.containsKey(task.id)) {
                task.status = DownloadTask.STATUS_STOPPED;
                start(task.id);
            }
        }
    }

    @Override
    public synchronized void setMaxTaskCount(int count) {
        maxTaskCount = count;
        trim();
    }

    @Override
    public synchronized String add(DownloadTask task) {
        if (task.id == null) task.id = UUID.randomUUID().toString();
        task.status = DownloadTask.STATUS_STOPPED;
        tasks.put(task.id, task);
        trim();
        save();
        post(EVENT_ADDED, copy(task));
        postSummary();
        if (autoStart) start(task.id);
        return task.id;
    }

    @Override
    public synchronized void pauseAll() {
        List<DownloadTask> list = new ArrayList<>();
        for (DownloadTask task : tasks.values()) {
            list.add(0, copy(task));
        }
        post(EVENT_TASKS, list);
    }

    @Override
    public synchronized void cancelAll() {
        for (DownloadTask task : new ArrayList<>(tasks.values())) {
            halt(task.id);
            new File(task.filePath).delete();
        }
        tasks.clear();
        save();
        post(EVENT_CLEARED, null);
        postSummary();
    }

    @Override
    public synchronized void stop(String taskId, int reason, boolean deleteFile) {
        DownloadTask task = tasks.get(taskId);
        if (task == null) return;
        halt(taskId);
        task.status = DownloadTask.STATUS_STOPPED;
        if (deleteFile) {
            new File(task.filePath).delete();
            task.downloadedBytes = 0;
            post(EVENT_CANCEL, new CancelEvent(taskId));
        } else {
            post(EVENT_PAUSE, new PauseEvent(taskId));
        }
        save();
        postSummary();
    }

    @Override
    public synchronized void start(String taskId) {
        DownloadTask task = tasks.get(taskId);
        if (task == null || calls.containsKey(taskId) || task.status == DownloadTask.STATUS_FINISHED) return;
        task.status = DownloadTask.STATUS_WAITING;
        task.error = null;
        Call call = HttpClientProvider.getClient().newCall(request(task));
        calls.put(taskId, call);
        save();
        post(EVENT_START, new StartEvent(taskId));
        postSummary();
        workers.execute(() -> run(task, call));
    }

    @Override
    public synchronized void cancel(String taskId) {
        DownloadTask task = tasks.remove(taskId);
        if (task == null) return;
        halt(taskId);
        new File(task.filePath).delete();
        save();
        post(EVENT_REMOVED, taskId);
        postSummary();
    }

    @Override
    public synchronized a_2 getTaskInfo() {
        a_2 info = new a_2();
        for (DownloadTask task : tasks.values()) {
            if (task.status == DownloadTask.STATUS_RUNNING) info.a++;
            else if (task.status == DownloadTask.STATUS_WAITING) info.b++;
            else if (task.status == DownloadTask.STATUS_FINISHED) info.c++;
            info.d++;
        }
        return info;
    }

    private Request request(DownloadTask task) {
        Request.Builder builder = new Request.Builder().url(task.url);
        if (task.headers != null) {
            for (String line : task.headers) {
                int colon = line.indexOf(':');
                if (colon > 0) builder.header(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
            }
        }
        File file = new File(task.filePath);
        if (file.length() > 0) builder.header("Range", "bytes=" + file.length() + "-");
        return builder.build();
    }

    private void run(DownloadTask task, Call call) {
        File file = new File(task.filePath);
        long written = file.length();
        try (Response response = call.execute()) {
            if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
            boolean append = written > 0 && response.code() == 206;
            if (!append) written = 0;
            ResponseBody body = response.body();
            long length = body.contentLength();
            synchronized (this) {
                if (call.isCanceled()) return;
                task.info = response.header("Content-Type");
                task.totalBytes = length < 0 ? -1 : written + length;
                task.downloadedBytes = written;
                task.status = DownloadTask.STATUS_RUNNING;
                post(EVENT_UPDATE, new UpdateEvent(task.id, task.info, task.totalBytes));
                postSummary();
            }
            File dir = file.getParentFile();
            if (dir != null) dir.mkdirs();
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file, append)) {
                byte[] buffer = new byte[8192];
                long lastTime = System.currentTimeMillis();
                long lastBytes = written;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    written += n;
                    task.downloadedBytes = written;
                    long now = System.currentTimeMillis();
                    if (now - lastTime >= PROGRESS_INTERVAL_MS) {
                        post(EVENT_PROGRESS, new ProgressEvent(task.id, written, (written - lastBytes) * 1000 / (now - lastTime)));
                        lastTime = now;
                        lastBytes = written;
                    }
                }
            }
            synchronized (this) {
                if (call.isCanceled()) return;
                calls.remove(task.id);
                task.totalBytes = written;
                task.status = DownloadTask.STATUS_FINISHED;
                save();
                post(EVENT_FAIL, new FailEvent(task.id, null, written));
                postSummary();
            }
        } catch (IOException e) {
            synchronized (this) {
                if (call.isCanceled()) return;
                calls.remove(task.id);
                task.status = DownloadTask.STATUS_STOPPED;
                task.error = e.toString();
                save();
                post(EVENT_FAIL, new FailEvent(task.id, task.error, task.downloadedBytes));
                postSummary();
            }
        }
    }

    private void halt(String taskId) {
        Call call = calls.remove(taskId);
        if (call != null) call.cancel();
    }

    // Drops the oldest tasks beyond the maximum count.
    private void trim() {
        while (tasks.size() > maxTaskCount) {
            cancel(tasks.keySet().iterator().next());
        }
    }

    private void post(String key, Object value) {
        main.post(() -> g.a().a(key, value));
    }

    private void postSummary() {
        post(EVENT_SUMMARY, getTaskInfo());
    }

    private DownloadTask copy(DownloadTask task) {
        return gson.fromJson(gson.toJson(task), DownloadTask.class);
    }

    private void load() {
        if (!store.exists()) return;
        try (Reader reader = new FileReader(store)) {
            List<DownloadTask> list = gson.fromJson(reader, new TypeToken<List<DownloadTask>>() {
            }.getType());
            if (list == null) list = Collections.emptyList();
            for (DownloadTask task : list) {
                tasks.put(task.id, task);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void save() {
        try (Writer writer = new FileWriter(store)) {
            gson.toJson(new ArrayList<>(tasks.values()), writer);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
