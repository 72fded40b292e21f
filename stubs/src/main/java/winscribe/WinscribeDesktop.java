package winscribe;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the Winscribe desktop client's local web API on http://localhost:31233/: it keeps
 * whether the desktop was launched and which correspondence (job) is open, and prints each call.
 */
public final class WinscribeDesktop {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private boolean launched;
    private Integer openJob;
    private int lastJob;

    public static void main(String[] args) throws IOException {
        WinscribeDesktop desktop = new WinscribeDesktop();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 31233), 0);
        server.createContext("/", desktop::handle);
        server.start();
        System.out.println("Winscribe desktop stand-in listening on http://localhost:31233/");
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String answer = "";
        if (path.endsWith("/WebApiService/Ping")) {
            answer = "\"" + (!launched ? "NoDesktopRunning" : openJob == null ? "Ok:Version2:NoJob" : "Ok:Version2:Visible:" + openJob) + "\"";
        } else if (path.endsWith("/api/v1/WsWebApi/LaunchDesktopClient")) {
            launched = true;
            System.out.println("Desktop launched");
        } else if (path.endsWith("/WebApiService/NewCorrespondenceRequest")) {
            newCorrespondence(exchange.getRequestBody());
        } else if (path.endsWith("/api/v2/WsWebApi/OpenDocument")) {
            openJob = Integer.valueOf(exchange.getRequestURI().getQuery().replace("documentId=", ""));
            System.out.println("Opened job " + openJob);
        } else if (path.endsWith("/WebApiService/CancelCorrespondence")) {
            System.out.println("Cancelled job " + openJob);
            openJob = null;
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    private void newCorrespondence(InputStream requestBody) throws IOException {
        JsonNode request = MAPPER.readTree(requestBody);
        JsonNode demographics = request.path("PatientDemographics");
        String conclusion = null;
        for (JsonNode field : request.path("Data")) {
            if ("WS_Conclusion".equals(field.path("TemplateFieldName").asText())) {
                conclusion = new String(Base64.getDecoder().decode(field.path("TemplateValue").asText()), StandardCharsets.UTF_8);
            }
        }
        openJob = ++lastJob;
        System.out.println("New correspondence, job " + openJob + ": patient " + demographics.path("PatientId").asText()
                + ", visit " + demographics.path("VisitId").asText() + ", template " + demographics.path("DocTypeId").asText()
                + ", conclusion " + conclusion);
    }
}
