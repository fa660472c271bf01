package com.valtavo.matkatv;

import android.app.Application;

import com.valtavo.matkatv.db.DatabaseHelper;
import com.valtavo.matkatv.service.CMoreService;
import com.valtavo.matkatv.service.CategoryService;
import com.valtavo.matkatv.service.ChannelService;
import com.valtavo.matkatv.service.EncryptionService;
import com.valtavo.matkatv.service.EpgService;
import com.valtavo.matkatv.service.Html5Service;
import com.valtavo.matkatv.service.HybrisService;
import com.valtavo.matkatv.service.LogService;
import com.valtavo.matkatv.service.NotificationService;
import com.valtavo.matkatv.service.RecordingService;
import com.valtavo.matkatv.service.RegistrationService;
import com.valtavo.matkatv.service.RuutuService;
import com.valtavo.matkatv.service.TopProgramService;
import com.valtavo.matkatv.service.ViaplayService;
import com.valtavo.matkatv.service.WebService;
import com.valtavo.matkatv.service.network.HttpService;
import com.valtavo.matkatv.service.network.ServerApi;
import com.valtavo.matkatv.service.network.ServerApiBuilder;

/**
 * The application object. It builds the settings, database, HTTP stack and every shared service
 * once per process; activities take their references from here.
 */
public class App extends Application {

    public Settings settings;
    public DatabaseHelper database;
    public ServerApi serverApi;
    public WebService webService;
    public NotificationService notificationService;
    public EpgService epgService;
    public RegistrationService registrationService;
    public RuutuService ruutuService;
    public CMoreService cmoreService;
    public ViaplayService viaplayService;
    public HybrisService hybrisService;
    public CategoryService categoryService;
    public TopProgramService topProgramService;
    public ChannelService channelService;
    public LogService logService;
    public Html5Service htmlService;
    public RecordingService recordingService;

    /** Set when the login was made for the Ruutu app's hand-off. */
    private boolean loginFromRuutu;

    @Override
    public void onCreate() {
        super.onCreate();
        // Settings first: the HTTP stack, the database upgrade and every service read them.
        settings = new Settings(this);
        EncryptionService.init(this);
        HttpService.getInstance().init(this);
        database = new DatabaseHelper(this);
        // Called by the Retrofit client after the server refused a request: log in again.
        serverApi = ServerApiBuilder.build(() -> {
            webService.relogin();
            return null;
        });
        webService = new WebService(this);

        notificationService = new NotificationService(this);
        epgService = new EpgService(this);
        registrationService = new RegistrationService(this);
        ruutuService = new RuutuService(this);
        cmoreService = new CMoreService(this);
        viaplayService = new ViaplayService(this);
        hybrisService = new HybrisService(this);
        categoryService = new CategoryService(this);
        topProgramService = new TopProgramService(this);
        channelService = new ChannelService(this);
        logService = new LogService(this);
        htmlService = new Html5Service(this);
        recordingService = new RecordingService(this);

        // A user saved by an earlier run gets a new server session.
        webService.relogin();
    }

    public void setLoginFromRuutu(boolean loginFromRuutu) {
        this.loginFromRuutu = loginFromRuutu;
    }
}
