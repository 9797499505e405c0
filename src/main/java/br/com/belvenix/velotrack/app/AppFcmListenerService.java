package br.com.belvenix.velotrack.app;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import br.com.belvenix.velotrack.app.util.GCMUtil;

import java.util.Map;
import java.util.Random;

public class AppFcmListenerService extends FirebaseMessagingService {

    private static final String TAG = "AppFcmListenerService";

    // O token novo do aparelho: guardado e registrado no servidor para o usuario logado
    @Override
    public void onNewToken(String token) {
        new GCMUtil(this).guardarToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {

        // Exibe a notificaçao com os dados recebidos
        sendNotification(message.getData().get("ticker"), message.getData().get("body"), message.getData().get("title"), message.getData());

    }

    private void sendNotification(String notificationTicker, String notificationBody, String notificationTitle, Map<String,String> params) {

        // Define qual activity da aplicaçao será aberta
        Intent intent = new Intent(this, AlertaDetalheActivity.class);

        // Envia para a activity qual foi o alerta que disparou a notificaçao
        if (params.get("type").equals("alert")) {

            intent.putExtra("idalert", Long.parseLong(params.get("idalert")));

        }

        // Define um ID para a notificaçao
        PendingIntent contentIntent = PendingIntent.getActivity(this, new Random().nextInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Pega o toque definido pelo usuario para notificaçoes
        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Pega uma imagem grande para a notificaçao
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);

        // Monta a notificacao
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this).setStyle(new NotificationCompat.BigTextStyle().bigText(notificationBody))
                .setTicker(notificationTicker).setContentTitle(notificationTitle).setContentText(notificationBody).setLargeIcon(bm)
                .setSmallIcon(R.drawable.ic_launcher).setAutoCancel(true).setSound(notificationSound).setContentIntent(contentIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(new Random().nextInt(), notificationBuilder.build());

    }

}
