package lorratec.example;

import com.lorratec.winscribe.WinscribeManager;
import com.lorratec.winscribe.extension.WinscribeServerExtension;
import com.lorratec.winscribe.routing.WinscribeRouteEngine;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Collections;

import com.sun.net.httpserver.HttpServer;

import lorratec.db.DBmaintenance;
import lorratec.db.DocMM;
import lorratec.db.LorratecSQL;
import lorratec.db.Patient;
import lorratec.entity.tmr.ReportHandler;
import lorratec.patientModifications.PatientModifObject;
import lorratec.patientModifications.SeriesUpdateObject;
import lorratec.service.events.PatientMergedEvent;
import lorratec.service.events.PatientUpdatedEvent;
import lorratec.service.events.SeriesUpdatedEvent;
import lorratec.winscribe.event.CancelReportEvent;
import lorratec.winscribe.event.ChangeReportEvent;

/**
 * Example host: plays the part of the imaging and reporting program that loads this code. It
 * loads the server extension, serves the client's local HTTP API, starts the client route and
 * WinscribeManager, then turns each line of standard input into what the host would do.
 * Arguments: report folder, Winscribe outbound folder, client port.
 */
public final class ExampleHost {

    public static void main(String[] args) throws Exception {
        WinscribeServerExtension extension = new WinscribeServerExtension();
        extension.setIndex("winscribe");
        extension.init(new String[0]);
        extension.loadExtension(Collections.singletonMap("dir", args[0]));

        int clientPort = Integer.parseInt(args[2]);
        HttpServer clientApi = HttpServer.create(new InetSocketAddress("localhost", clientPort), 0);
        clientApi.createContext("/", exchange -> {
            System.out.println("Client API: " + exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath()
                    + "?" + exchange.getRequestURI().getQuery());
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        clientApi.start();

        WinscribeRouteEngine routeEngine = new WinscribeRouteEngine(new File(args[1]));
        routeEngine.start(clientPort);
        WinscribeManager manager = WinscribeManager.getInstance();
        LorratecSQL lorratecSQL = DBmaintenance.getInstance().getLorratecSQL();

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
            String[] a = line.trim().split(" +", 5);
            try {
                switch (a[0]) {
                    case "new":
                        manager.newWinscribeReport(a[1], a[2], a[3], a.length > 4 ? a[4] : null);
                        break;
                    case "open":
                        manager.openWinscribeReport(Integer.valueOf(a[1]));
                        break;
                    case "ping":
                        System.out.println(manager.getPingResponse());
                        break;
                    case "cancel":
                        ReportHandler.getDefaultEventProducer().fireEvent(new CancelReportEvent(manager));
                        break;
                    case "change":
                        ReportHandler.getDefaultEventProducer().fireEvent(new ChangeReportEvent(manager, a[1], a[2], a[3]));
                        break;
                    case "context":
                        System.out.println(WinscribeManager.studyContextTsv(manager.getLastStudyContextStates(Duration.ofMinutes(30))));
                        break;
                    case "document":
                        lorratecSQL.addDocument(a[1], a[2], a[3]);
                        break;
                    case "patient":
                        LorratecSQL.getEventProducer().fireEvent(new PatientUpdatedEvent<>(lorratecSQL, new PatientModifObject(a[1], a[2])));
                        break;
                    case "merge":
                        LorratecSQL.getEventProducer().fireEvent(new PatientMergedEvent<>(lorratecSQL, new PatientModifObject(a[1], a[2])));
                        break;
                    case "series":
                        // "-" leaves that part unchanged, as the host's null does.
                        SeriesUpdateObject update = new SeriesUpdateObject(new Patient(a[3].equals("-") ? null : a[3]), a[4].equals("-") ? null : a[4]);
                        LorratecSQL.getEventProducer().fireEvent(new SeriesUpdatedEvent<>(lorratecSQL,
                                Collections.singletonList(update), Collections.singletonList(new DocMM(a[1], a[2], null))));
                        break;
                    default:
                        System.out.println("Unknown command: " + line);
                }
            } catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
                System.out.println("Missing or wrong arguments: " + line);
            }
        }
        extension.finish();
        routeEngine.stop();
        System.exit(0);
    }
}
