#!/usr/bin/env python3
"""Stand-in for the fleet server that WebServiceVelotrack talks to (the real one commands the
vehicles' trackers and is not rebuilt here).

It serves every call the app makes under /api/index.php, with answers computed from a data file
(stubs/dados.json by default) and from what the app sent: logins checked against the stored users,
sessions by the "uid" header, alerts read and silenced, commands sent and tokens registered are
remembered for as long as it runs. It also serves /logo.png, the logo of the users that have one.

    python3 stubs/servidor.py PORT [DATA_FILE]      (listens on 127.0.0.1:PORT)

Each request is logged on stderr, and so is each token registered or dropped.
"""
import hashlib
import json
import math
import os
import re
import secrets
import sys
from datetime import datetime, timedelta
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

AQUI = os.path.dirname(os.path.abspath(__file__))
API = "/api/index.php"
FMT_DATA = "%d/%m/%Y %H:%M:%S"


class Estado:
    """What the server knows: the data file, plus what the app changed since the start."""

    def __init__(self, dados):
        self.dados = dados
        self.inicio = datetime.now()
        self.sessoes = {}          # desc_uid_retorno -> user
        self.lidos = {}            # idalert -> read datetime
        self.silencios = []        # deactivations received
        self.comandos_enviados = {}  # (iddevice, idmodelcommand) -> datetime
        self.tokens = {}           # iduser -> set of tokens
        for a in dados["alertas"]:
            if a["lido_minutos_atras"] is not None:
                self.lidos[a["idalert"]] = self.inicio - timedelta(minutes=a["lido_minutos_atras"])

    def veiculo(self, iddevice):
        return next((v for v in self.dados["veiculos"] if v["iddevice"] == iddevice), None)


def md5(texto):
    return hashlib.md5(texto.encode("utf-8")).hexdigest()


def dentro(lat, lng, pontos):
    """Ray casting: is (lat, lng) inside the polygon?"""
    dentro_ = False
    j = len(pontos) - 1
    for i in range(len(pontos)):
        (yi, xi), (yj, xj) = pontos[i], pontos[j]
        if (yi > lat) != (yj > lat) and lng < (xj - xi) * (lat - yi) / (yj - yi) + xi:
            dentro_ = not dentro_
        j = i
    return dentro_


def distancia_m(lat1, lng1, lat2, lng2):
    r = 6371000
    p1, p2 = math.radians(lat1), math.radians(lat2)
    dp, dl = p2 - p1, math.radians(lng2 - lng1)
    a = math.sin(dp / 2) ** 2 + math.cos(p1) * math.cos(p2) * math.sin(dl / 2) ** 2
    return 2 * r * math.asin(math.sqrt(a))


def posicao(estado, v):
    """A vehicle's current state, with the keys Veiculo.update reads."""
    ultimo = estado.inicio - timedelta(minutes=v["minutos_sem_relato"])
    decorrido = int((datetime.now() - ultimo).total_seconds() // 60)
    horas = decorrido // 60
    cerca = next((c for c in estado.dados["cercas"] if dentro(v["latitude"], v["longitude"], c["points"])), None)
    ponto = next((p for p in estado.dados["pontos_interesse"]
                  if distancia_m(v["latitude"], v["longitude"], p["latitude"], p["longitude"]) <= p["raio_m"]), None)
    return {
        "iddevice": v["iddevice"], "vehicle_code": v["vehicle_code"], "description": v["description"],
        "latitude": v["latitude"], "longitude": v["longitude"], "speed": str(v["speed"]),
        "connected": "true" if horas == 0 else "false", "online": "true" if horas == 0 else "false",
        "offline_hours": horas, "idtransaction": v["idtransaction"],
        "start_date": ultimo.strftime(FMT_DATA), "command_date": ultimo.strftime(FMT_DATA),
        "hour": "%02d:%02d" % divmod(decorrido, 60), "driver": v["driver"], "address": v["address"],
        "record_type": v["record_type"], "odometer": v["odometer"],
        "fence": cerca["fence"] if cerca else "", "fence_from_user": bool(cerca and cerca["do_usuario"]),
        "interest_point": ponto["nome"] if ponto else "",
        "interestpoint_from_user": bool(ponto and ponto["do_usuario"]),
        "has_battery": v["has_battery"], "has_analog_ports": v["has_analog_ports"],
        "has_digital_ports": v["has_digital_ports"], "has_tpms": v["has_tpms"], "has_fuel": v["has_fuel"],
    }


def alerta(estado, a):
    v = estado.veiculo(a["iddevice"])
    lido = estado.lidos.get(a["idalert"])
    silencio = next((s for s in reversed(estado.silencios)
                     if s["iddevice"] == a["iddevice"] and s["idalerttype"] == a["idalerttype"]), None)
    motivo = next((m for m in estado.dados["motivos"] if silencio and m["idalertmotive"] == silencio["idalertmotive"]), None)
    return {
        "idalert": a["idalert"], "iddevice": a["iddevice"], "idalerttype": a["idalerttype"],
        "alert": a["alert"], "alert_type": a["alert_type"], "priority": a["priority"],
        "alert_date": (estado.inicio - timedelta(minutes=a["minutos_atras"])).strftime(FMT_DATA),
        "read_date": lido.strftime(FMT_DATA) if lido else "",
        "vehicle_code": v["vehicle_code"], "vehicle_plate": v["plate"],
        "vehicle_description": v["description"], "vehicle_driver": v["driver"], "address": a["address"],
        "deactivation_alertmotive": motivo["description"] if motivo else "",
        "deactivation_idalertmotive": str(motivo["idalertmotive"]) if motivo else "",
        "deactivation_description": silencio["description"] if silencio else "",
        "deactivation_end_date": silencio["end_date"] if silencio else "",
    }


def comando(estado, iddevice, c):
    enviado = estado.comandos_enviados.get((iddevice, c["idmodelcommand"]))
    return {
        "description": c["description"], "icon": "", "command_text": c["command_text"], "parameter": None,
        "access_level": "1", "message": "", "idmodelcommand": c["idmodelcommand"], "iddevicemodel": 1,
        "btnclass": "", "iddevice": iddevice, "has_parameter": False,
        "command_date": enviado.strftime(FMT_DATA) if enviado else "", "buttoncolor": c["buttoncolor"],
        "blocked": c["blocked"], "loading": False, "text_confirm": c["text_confirm"],
    }


def rota(estado, v, inicio, fim):
    """The device's stored track points inside [inicio, fim], in time order."""
    dados = estado.dados["rotas"].get(str(v["iddevice"]))
    if not dados:
        return []
    dia = (estado.inicio - timedelta(days=dados["dias_atras"])).date()
    pontos = []
    for hora, lat, lng, velocidade, curso in dados["pontos"]:
        quando = datetime.combine(dia, datetime.strptime(hora, "%H:%M").time())
        if not inicio <= quando <= fim:
            continue
        pontos.append({
            "description": v["description"], "connected": "true" if velocidade else "false",
            "is_connected": velocidade > 0, "speed": velocidade, "latitude": lat, "longitude": lng,
            "valid": True, "start_date": quando.strftime("%d/%m/%Y"), "hour": quando.strftime("%H:%M:%S"),
            "driver": v["driver"], "address": v["address"], "idtransaction": str(v["idtransaction"]),
            "online": "true", "iddevice": v["iddevice"], "vehicle_code": v["vehicle_code"], "grouped": 0,
            "record_type": v["record_type"], "has_battery": v["has_battery"],
            "has_analog_ports": v["has_analog_ports"], "has_digital_ports": v["has_digital_ports"],
            "has_tpms": v["has_tpms"], "has_fuel": v["has_fuel"], "has_temperature": v["has_temperature"],
            "sat": True, "point_interest": "", "odometer": v["odometer"], "alert": None,
            "mark_vehicle": v["mark"], "color_vehicle": v["color"], "renavam": v["renavam"],
            "code": v["plate"], "chassi": v["chassi"], "course": curso,
        })
    return pontos


class Handler(BaseHTTPRequestHandler):
    estado = None

    def responder(self, status, corpo=None, tipo="application/json; charset=utf-8"):
        dados = corpo if isinstance(corpo, bytes) else json.dumps(corpo, ensure_ascii=False).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", tipo)
        self.send_header("Content-Length", str(len(dados)))
        self.end_headers()
        self.wfile.write(dados)

    def corpo(self):
        tamanho = int(self.headers.get("Content-Length") or 0)
        return json.loads(self.rfile.read(tamanho) or b"{}")

    def do_GET(self):
        self.atender("GET")

    def do_POST(self):
        self.atender("POST")

    def do_PUT(self):
        self.atender("PUT")

    def atender(self, metodo):
        url = urlsplit(self.path)
        if metodo == "GET" and url.path == "/logo.png":
            with open(os.path.join(AQUI, "logo.png"), "rb") as f:
                return self.responder(200, f.read(), "image/png")
        if not url.path.startswith(API + "/"):
            return self.responder(404, {"erro": "não encontrado"})
        partes = url.path[len(API) + 1:].split("/")
        if metodo == "POST" and partes == ["login"]:
            return self.login(self.corpo())
        usuario = self.estado.sessoes.get(self.headers.get("uid"))
        if usuario is None:
            return self.responder(401, {"erro": "sessão inválida"})
        status, resposta = self.rotear(metodo, partes, parse_qs(url.query), usuario)
        self.responder(status, resposta)

    def login(self, corpo):
        try:
            recebido = int(corpo["desc_uid"], 16)
        except (KeyError, TypeError, ValueError):
            return self.responder(401, {"erro": "login inválido"})
        for u in self.estado.dados["usuarios"]:
            esperado = md5(u["login"] + ":" + md5(u["senha"]) + ":" + str(corpo.get("desc_data")))
            if int(esperado, 16) == recebido:
                token = secrets.token_hex(16)
                self.estado.sessoes[token] = u
                logo = "http://%s/logo.png" % self.headers.get("Host") if u["logo"] else ""
                return self.responder(200, {
                    "desc_uid": corpo["desc_uid"], "desc_data": corpo["desc_data"],
                    "desc_useragent": corpo.get("desc_useragent", ""), "desc_ip": self.client_address[0],
                    "desc_uid_retorno": token, "iduser": u["iduser"],
                    "idcustomer": self.estado.dados["cliente"]["idcustomer"],
                    "type": u["type"], "color": u["color"], "logo": logo})
        self.responder(401, {"erro": "usuário ou senha inválidos"})

    def rotear(self, metodo, partes, query, usuario):
        estado = self.estado
        cliente = str(estado.dados["cliente"]["idcustomer"])
        # /mobile/{user}/token|untoken name the user; every other path names the customer.
        if len(partes) == 3 and partes[0] == "mobile" and partes[2] in ("token", "untoken"):
            if metodo != "POST" or partes[1] != str(usuario["iduser"]):
                return 403, {"erro": "usuário diferente do da sessão"}
            return self.token(partes[2], self.corpo(), usuario)
        if len(partes) < 3 or partes[1] != cliente:
            return 403 if len(partes) >= 3 else 404, {"erro": "cliente diferente do da sessão"}
        base, resto = partes[0], partes[2:]

        if metodo == "GET" and base == "mobile" and resto == ["position"]:
            return 200, [posicao(estado, v) for v in estado.dados["veiculos"]]
        if metodo == "GET" and base == "mobile" and resto == ["fence"]:
            return 200, [{"idfence": c["idfence"], "fence": c["fence"],
                          "points": [{"latitude": p[0], "longitude": p[1]} for p in c["points"]]}
                         for c in estado.dados["cercas"]]
        if base == "mobile" and resto[0] == "device" and metodo == "GET":
            v = estado.veiculo(int(resto[1])) if re.fullmatch(r"\d+", resto[1]) else None
            if v is None:
                return 404, {"erro": "veículo não encontrado"}
            if len(resto) == 2:
                return 200, posicao(estado, v)
            if len(resto) == 4:
                tipo, transacao = resto[2], resto[3]
                if str(v["idtransaction"]) != transacao:
                    return 200, []
                return 200, estado.dados["leituras"].get(str(v["iddevice"]), {}).get(tipo, [])

        if base == "customer" and resto[0] in ("device", "devices") and len(resto) >= 3:
            v = estado.veiculo(int(resto[1])) if re.fullmatch(r"\d+", resto[1]) else None
            if v is None:
                return 404, {"erro": "veículo não encontrado"}
            if metodo == "GET" and resto[0] == "device" and resto[2] == "coordinates":
                try:
                    inicio = datetime.strptime(query["dthr_inicio"][0] + " " + query["hora_inicio"][0], "%d/%m/%Y %H:%M")
                    fim = datetime.strptime(query["dthr_fim"][0] + " " + query["hora_fim"][0], "%d/%m/%Y %H:%M")
                except (KeyError, ValueError):
                    return 400, {"erro": "período inválido"}
                return 200, rota(estado, v, inicio.replace(second=0), fim.replace(second=59))
            modelos = estado.dados["comandos"].get(str(v["iddevice"]), [])
            if metodo == "GET" and resto[2] == "model-command":
                return 200, {"results": {c["description"]: comando(estado, v["iddevice"], c) for c in modelos}}
            if metodo == "POST" and resto[2] == "commands":
                corpo = self.corpo()
                c = next((c for c in modelos if c["idmodelcommand"] == corpo.get("idmodelcommand")
                          and c["command_text"] == corpo.get("command")), None)
                if c is None or c["blocked"] or corpo.get("iddevice") != v["iddevice"]:
                    return 400, {"erro": "comando não permitido"}
                estado.comandos_enviados[(v["iddevice"], c["idmodelcommand"])] = datetime.now()
                return 200, {"msg": "comando enviado"}

        if base == "customer" and resto[0] == "alerts":
            if metodo == "GET" and len(resto) == 1:
                return 200, [alerta(estado, a) for a in estado.dados["alertas"]]
            a = next((a for a in estado.dados["alertas"] if len(resto) == 2 and str(a["idalert"]) == resto[1]), None)
            if a is None:
                return 404, {"erro": "alerta não encontrado"}
            if metodo == "GET":
                return 200, [alerta(estado, a)]
            if metodo == "PUT":
                estado.lidos.setdefault(a["idalert"], datetime.now())
                return 200, alerta(estado, a)
        if metodo == "GET" and base == "customer" and resto == ["alertMotive"]:
            return 200, estado.dados["motivos"]
        if metodo == "POST" and base == "customer" and resto == ["alertDeactivation"]:
            corpo = self.corpo()
            try:
                datetime.strptime(str(corpo.get("end_date")), FMT_DATA)
            except ValueError:
                return 400, {"erro": "data fim inválida"}
            if not any(m["idalertmotive"] == corpo.get("idalertmotive") for m in estado.dados["motivos"]):
                return 400, {"erro": "motivo inválido"}
            estado.silencios.append(corpo)
            return 200, {"msg": "alerta silenciado"}
        return 404, {"erro": "não encontrado"}

    def token(self, acao, corpo, usuario):
        tokens = self.estado.tokens.setdefault(usuario["iduser"], set())
        if acao == "token":
            tokens.add(corpo.get("token"))
        else:
            tokens.discard(corpo.get("token"))
        sys.stderr.write("token %s: usuario %s token %s\n"
                         % ("registrado" if acao == "token" else "removido", usuario["iduser"], corpo.get("token")))
        sys.stderr.flush()
        return 200, {"tokens": len(tokens)}

    def log_message(self, formato, *args):
        sys.stderr.write("%s\n" % (formato % args))
        sys.stderr.flush()


def main():
    porta = int(sys.argv[1])
    with open(sys.argv[2] if len(sys.argv) > 2 else os.path.join(AQUI, "dados.json"), encoding="utf-8") as f:
        Handler.estado = Estado(json.load(f))
    servidor = ThreadingHTTPServer(("127.0.0.1", porta), Handler)
    sys.stderr.write("servidor em http://127.0.0.1:%d%s\n" % (porta, API))
    sys.stderr.flush()
    servidor.serve_forever()


if __name__ == "__main__":
    main()
