// Stand-in for the shop's update server: the program asks it for "verinfo" at the start and it answers with the
// version number it was started with. Start: java stubs/UpdateServer.java PORT VERSION
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class UpdateServer {
	public static void main(String[] args) throws Exception {
		try (ServerSocket server = new ServerSocket(Integer.parseInt(args[0]))) {
			while (true) {
				try (Socket s = server.accept()) {
					String cmd = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)).readLine();
					OutputStream out = s.getOutputStream();
					if ("verinfo".equals(cmd))
						out.write((args[1] + "\n").getBytes(StandardCharsets.UTF_8));
					else
						out.write(("unknown command: " + cmd + "\n").getBytes(StandardCharsets.UTF_8));
				}
			}
		}
	}
}
