#!/usr/bin/env python3
"""Stand-in for the car-sharing server (api/DravotroApiInterface) and Google's directions API
(geoAPI/RouteApi), so the app can run here. State is kept in memory, starting from seed.json;
every answer is computed from that state and the request. The SMS gateway's stand-in prints
"SMS to <phone>: <code>" on standard output, and each complaint and telemetry body it stores as a
"claim: <json>" or "telemetry: <json>" line.

    python3 stubs/server/server.py [--port 18080] [--seed stubs/server/seed.json]
"""
import argparse
import json
import math
import os
import random
import re
import secrets
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

DATE = "%Y-%m-%d %H:%M:%S"
# Document part names (as DockPresenter names them) -> the clientinf file_* key they set.
DOCS = {"data_img_portrait": "portrait", "data_img_drive_license": "driver_license",
        "data_img_dl_back": "dl_back", "data_img_pasport": "passport",
        "data_img_registration": "registration"}
OPEN = {"apiinf", "login", "loginsms", "checkcodeword", "resetpass", "invitecheck", "newuser"}
SPEED = {"walking": 5, "bicycling": 15, "transit": 20, "driving": 40}  # km/h


def now():
    return time.strftime(DATE)


def seconds(date):
    return time.mktime(time.strptime(date, DATE))


def digits(text):
    return re.sub(r"\D", "", text or "")


def number(text):
    try:
        return int(text)
    except (TypeError, ValueError):
        return None


def money(value):
    return ("%.2f" % value).rstrip("0").rstrip(".")


def ok(**fields):
    return dict(success=True, **fields)


def fail(error):
    return {"success": False, "error": error}


class Api:
    def __init__(self, seed):
        self.s = seed
        self.sessions = {}  # id -> {"user": user dict, "confirmed": bool, "code": last SMS code}
        self.claims = []
        self.telemetry = []
        self.lock = threading.Lock()

    def handle(self, path, p, files, sid):
        path = path.strip("/")
        if path.startswith("en/"):
            path = path[3:]
        if path == "maps/api/directions/json":
            return directions(p)
        fn = getattr(self, "ep_" + path, None)
        if fn is None:
            return fail("Неизвестный метод: " + path)
        with self.lock:
            s = self.sessions.get(sid)
            if path not in OPEN and not (s and (s["confirmed"] or path == "checkcod")):
                return fail("Сессия не найдена, войдите снова")
            return fn(p, files, s)

    # --- lookups ---
    def user_by_phone(self, phone):
        return next((u for u in self.s["users"] if u["phone"] == digits(phone)), None)

    def car(self, car_id):
        return next((c for c in self.s["cars"] if c["id"] == number(car_id)), None)

    def tariff(self, tariff_id):
        return next((t for t in self.s["tariffs"] if t["id"] == number(tariff_id)), None)

    def zone(self, zone_id):
        return next((z for z in self.s["zones"] if z["id"] == zone_id), None)

    def open_ride(self, user=None, car=None):
        for r in self.s["rides"]:
            if r["end"] is None and r["cancel"] is None and \
                    (user is None or r["user"] == user["id"]) and (car is None or r["car"] == car["id"]):
                return r
        return None

    def my_open_ride(self, s, p):
        r = self.open_ride(s["user"])
        return r if r and r["id"] == number(p.get("idreserv")) else None

    def tariffs_for(self, user):
        return [t for t in self.s["tariffs"] if user["client_type"] in t["client_types"]]

    def new_session(self, user, confirmed):
        sid = secrets.token_hex(16)
        self.sessions[sid] = {"user": user, "confirmed": confirmed, "code": None}
        return sid

    # --- views in the shapes of the api/* classes ---
    @staticmethod
    def car_view(c):
        return {k: c[k] for k in ("id", "vendor", "marka", "numberplate", "category_name", "data_fuel",
                                  "medias", "lat", "lng", "direct")}

    def tariff_view(self, t):
        zone = self.zone(t["id_zone"])
        return dict({k: t[k] for k in ("id", "id_car_category", "name", "t_measure", "cost", "id_zone",
                                       "rules", "tar_comment")},
                    main_zone_name=zone["name"], poly=zone["poly"])

    def ride_view(self, r):
        c, t = self.car(r["car"]), self.tariff(r["tariff"])
        return {"id": r["id"], "status": r["status"], "car": c["vendor"] + " " + c["marka"], "tariff": t["name"],
                "created": r["created"], "begin": r["begin"], "end": r["end"], "cancel": r["cancel"],
                "total": r["total"]}

    # --- account ---
    def ep_login(self, p, files, s, sms=False):
        u = self.user_by_phone(p.get("login"))
        if not u or u["password"] != p.get("password"):
            return fail("Неверный номер телефона или пароль")
        sid = self.new_session(u, not sms)
        if sms:
            code = "%04d" % random.randrange(10000)
            self.sessions[sid]["code"] = code
            print("SMS to %s: %s" % (u["phone"], code), flush=True)
        return ok(sessionId=sid, time=int(time.time()), sendsms="1" if sms else "0")

    def ep_loginsms(self, p, files, s):
        return self.ep_login(p, files, s, sms=True)

    def ep_checkcod(self, p, files, s):
        if not s["code"] or p.get("cod") != s["code"]:
            return fail("Неверный код из SMS")
        s["confirmed"] = True
        return ok()

    def ep_checkcodeword(self, p, files, s):
        u = self.user_by_phone(p.get("phone_number"))
        if not u or u["codeword"] != p.get("codeword"):
            return fail("Неверное кодовое слово")
        return ok()

    def ep_resetpass(self, p, files, s):
        answer = self.ep_checkcodeword(p, files, s)
        if answer["success"]:
            if not p.get("pass"):
                return fail("Пароль не может быть пустым")
            self.user_by_phone(p.get("phone_number"))["password"] = p["pass"]
        return answer

    def invite(self, code):
        return next((i for i in self.s["invites"] if i["code"] == code and not i["used"]), None)

    def ep_invitecheck(self, p, files, s):
        i = self.invite(p.get("code"))
        if not i:
            return fail("Код приглашения не найден или уже использован")
        return ok(data={k: i[k] for k in ("id_client_type", "code_is_ok", "period")})

    def ep_newuser(self, p, files, s):
        phone = digits(p.get("login"))
        if not all([phone] + [p.get(k, "").strip() for k in ("password", "name_first", "name_last", "codeword")]):
            return fail("Заполните все обязательные поля")
        if self.user_by_phone(phone):
            return fail("Этот номер телефона уже зарегистрирован")
        i = None
        if p.get("invite"):
            i = self.invite(p["invite"])
            if not i:
                return fail("Код приглашения не найден или уже использован")
            i["used"] = True
        u = {"id": max(x["id"] for x in self.s["users"]) + 1, "phone": phone, "password": p["password"],
             "codeword": p["codeword"], "email": p.get("email", ""), "status": "Документы на проверке",
             "status_id": 2, "balance": 0, "bank": "", "num": "", "name": "", "id_tariff_default": None,
             "client_type": int(i["id_client_type"]) if i else 1,
             "docs": {doc: int(part in files) for part, doc in DOCS.items()}}
        u.update({k: p.get(k, "") for k in ("name_first", "name_last", "name_middle")})
        self.s["users"].append(u)
        return ok(sessionId=self.new_session(u, True))

    def ep_logout(self, p, files, s):
        for sid, x in list(self.sessions.items()):
            if x is s:
                del self.sessions[sid]
        return ok()

    def ep_apiinf(self, p, files, s):
        return ok(**self.s["app"])

    def ep_clientinf(self, p, files, s):
        u = s["user"]
        data = {k: u[k] for k in ("email", "name_first", "name_last", "name_middle", "bank", "num", "name",
                                  "status", "status_id", "balance", "id_tariff_default")}
        data["phone_cell"] = "+" + u["phone"]
        for doc, present in u["docs"].items():
            data["file_" + doc] = present
            data["file_%s_txt" % doc] = self.s["doc_hints"][doc]
        return ok(data=data)

    def ep_edituser(self, p, files, s):
        u = s["user"]
        if "email" in p:
            u["email"] = p["email"]
        for part, doc in DOCS.items():
            if part in files:
                u["docs"][doc] = 1
        return ok()

    # --- cars and tariffs ---
    def ep_freereservation(self, p, files, s):
        return ok(data=[self.car_view(c) for c in self.s["cars"] if not self.open_ride(car=c)])

    def ep_preparereservation(self, p, files, s):
        c = self.car(p.get("idcar"))
        if not c:
            return fail("Автомобиль не найден")
        busy = self.open_ride(car=c) is not None
        data = dict(self.car_view(c), descr=c["descr"], instr=c["instr"], cost_at_item=c["cost_at_item"],
                    id_status=2 if busy else 1, name_status="Забронирован" if busy else "Свободен",
                    tariff=[self.tariff_view(t) for t in self.tariffs_for(s["user"])
                            if t["id_car_category"] == c["category"]])
        return ok(data=data)

    def ep_zoneaccessend(self, p, files, s):
        t = self.tariff(p.get("idtariff"))
        if not t:
            return fail("Тариф не найден")
        zones = [self.zone(z) for z in t["zones"]]
        return ok(data=[{"id": z["id"], "poly": z["poly"], "state": z["state"]} for z in zones])

    def ep_clienttariff(self, p, files, s):
        return ok(data=[self.tariff_view(t) for t in self.tariffs_for(s["user"])])

    def ep_checkonline(self, p, files, s):
        c = self.car(p.get("idcar"))
        return ok(data=c["online"]) if c else fail("Автомобиль не найден")

    # --- booking and ride ---
    def ep_makereservation(self, p, files, s):
        u, c, t = s["user"], self.car(p.get("idcar")), self.tariff(p.get("idtariff"))
        if self.open_ride(u):
            return fail("У вас уже есть бронирование")
        if not c or self.open_ride(car=c):
            return fail("Автомобиль недоступен для бронирования")
        if not t or t["id_car_category"] != c["category"] or t not in self.tariffs_for(u):
            return fail("Тариф недоступен для этого автомобиля")
        r = {"id": max([100] + [x["id"] for x in self.s["rides"]]) + 1, "user": u["id"], "car": c["id"],
             "tariff": t["id"], "status": "Забронирован", "created": now(), "begin": None, "end": None,
             "cancel": None, "total": None, "actsigned": 0, "track": []}
        self.s["rides"].append(r)
        return ok(data={"idreserv": r["id"], "idcar": c["id"], "timeout": self.s["booking_timeout"]})

    def ep_reservationcurrent(self, p, files, s):
        r = self.open_ride(s["user"])
        if not r:
            return fail("Нет текущего бронирования")
        c, t = self.car(r["car"]), self.tariff(r["tariff"])
        timeout = self.s["booking_timeout"]
        data = dict(self.ride_view(r), idcar=c["id"], tariff_id=t["id"], category_name=c["category_name"],
                    lat=c["lat"], lng=c["lng"], direct=c["direct"], medias=c["medias"], timeout=timeout,
                    timeleft=max(0, int(timeout - (time.time() - seconds(r["created"])))),
                    delaystartsec=0, actsigned=r["actsigned"])
        return ok(data=data)

    def ep_signact(self, p, files, s):
        r = self.my_open_ride(s, p)
        if not r:
            return fail("Бронирование не найдено")
        r["actsigned"] = 1
        return ok()

    def event(self, r, code):
        c = self.car(r["car"])
        return {"ud": int(time.time()), "lat": c["lat"], "lng": c["lng"], "statuscode": 6, "errmessage": code}

    def ep_ridestart(self, p, files, s):
        r = self.my_open_ride(s, p)
        if not r:
            return fail("Бронирование не найдено")
        if not r["actsigned"]:
            return fail("Сначала подпишите акт осмотра")
        if r["begin"]:
            return fail("Поездка уже начата")
        r.update(begin=now(), status="В поездке")
        r["track"].append({"uds": int(time.time()), "ruleIndex": 0, "track": [self.event(r, "ON")]})
        return ok(data=r["begin"])

    def ep_rideend(self, p, files, s):
        r = self.my_open_ride(s, p)
        if not r:
            return fail("Бронирование не найдено")
        if r["begin"]:  # a started ride is billed per minute, begun minutes counting whole
            r.update(end=now(), status="Завершена")
            minutes = max(1, math.ceil((seconds(r["end"]) - seconds(r["begin"])) / 60))
            bill = round(minutes * float(self.tariff(r["tariff"])["cost"]), 2)
            s["user"]["balance"] -= bill
            r["track"][-1]["track"].append(self.event(r, "OFF"))
        else:  # a booking that never started is cancelled free of charge
            r.update(cancel=now(), status="Отменена")
            bill = 0
        r["total"] = money(bill)
        return ok(data=bill)

    def command(self, s, name):
        r = self.open_ride(s["user"])
        if not r:
            return fail("Нет активного бронирования")
        self.car(r["car"]).setdefault("commands", []).append([name, now()])
        return ok(data=True)

    def ep_dooropen(self, p, files, s):
        return self.command(s, "dooropen")

    def ep_doorclose(self, p, files, s):
        return self.command(s, "doorclose")

    def ep_beep(self, p, files, s):
        return self.command(s, "beep")

    def ep_light(self, p, files, s):
        return self.command(s, "light")

    # --- history ---
    def ep_reservations(self, p, files, s):
        return ok(data=[self.ride_view(r) for r in self.s["rides"]
                        if r["user"] == s["user"]["id"] and (r["end"] or r["cancel"])])

    def ep_infride(self, p, files, s):
        r = next((x for x in self.s["rides"]
                  if x["id"] == number(p.get("idreserv")) and x["user"] == s["user"]["id"]), None)
        if not r:
            return fail("Поездка не найдена")
        t = self.tariff(r["tariff"])
        rules = [{"id": x["id"], "cost": float(x["cost"]), "descr": x["descr"]} for x in t["rules"]]
        inf = {"date_begin": r["begin"], "date_end": r["end"], "date_create": r["created"],
               "id_tariff": t["id"], "name_tariff": t["name"], "total": r["total"]}
        return ok(data={"track": r["track"], "rules": rules, "inf": inf})

    # --- reports ---
    def ep_reservationclaim(self, p, files, s):
        r = self.open_ride(s["user"])
        self.claims.append({"user": s["user"]["id"], "idreserv": r and r["id"], "text": p.get("text", ""),
                            "photos": sum(1 for name in files if name.startswith("photo_")), "time": now()})
        print("claim: " + json.dumps(self.claims[-1], ensure_ascii=False), flush=True)
        return ok()

    def ep_infusr(self, p, files, s):
        self.telemetry.append({"user": s["user"]["id"], "time": now(), "body": p.get("body")})
        print("telemetry: " + json.dumps(self.telemetry[-1], ensure_ascii=False), flush=True)
        return ok()


# --- Google's directions API: a straight line between the two ends ---
def latlng(text):
    parts = (text or "").split(",")
    try:
        lat, lng = (float(x) for x in parts)
    except ValueError:
        return None
    return (lat, lng) if abs(lat) <= 90 and abs(lng) <= 180 else None


def haversine(a, b):
    la1, lo1, la2, lo2 = map(math.radians, a + b)
    h = math.sin((la2 - la1) / 2) ** 2 + math.cos(la1) * math.cos(la2) * math.sin((lo2 - lo1) / 2) ** 2
    return 2 * 6371000 * math.asin(math.sqrt(h))


def polyline(points):
    """Google's encoded polyline format."""
    out, prev = [], (0, 0)
    for point in points:
        cur = tuple(int(round(x * 1e5)) for x in point)
        for delta in (cur[0] - prev[0], cur[1] - prev[1]):
            v = ~(delta << 1) if delta < 0 else delta << 1
            while v >= 0x20:
                out.append(chr((0x20 | (v & 0x1f)) + 63))
                v >>= 5
            out.append(chr(v + 63))
        prev = cur
    return "".join(out)


def directions(p):
    a, b = latlng(p.get("origin")), latlng(p.get("destination"))
    if not a or not b:
        return {"status": "ZERO_RESULTS", "routes": []}
    ru = p.get("language", "ru").startswith("ru")
    metres = int(round(haversine(a, b)))
    secs = int(round(metres / (SPEED.get(p.get("mode"), SPEED["driving"]) / 3.6)))
    if metres >= 1000:
        dist = "%.1f %s" % (metres / 1000, "км" if ru else "km")
    else:
        dist = "%d %s" % (metres, "м" if ru else "m")
    hours, mins = divmod(max(1, round(secs / 60)), 60)
    words = [(n, w_ru if ru else w_en + ("s" if n > 1 else "")) for n, w_ru, w_en in
             ((hours, "ч", "hour"), (mins, "мин", "min")) if n]
    dur = " ".join("%d %s" % w for w in words)
    points = [(a[0] + (b[0] - a[0]) * i / 4, a[1] + (b[1] - a[1]) * i / 4) for i in range(5)]
    leg = {"distance": {"value": metres, "text": dist}, "duration": {"value": secs, "text": dur},
           "start_address": "%.5f, %.5f" % a, "end_address": "%.5f, %.5f" % b}
    return {"status": "OK", "routes": [{"legs": [leg], "overview_polyline": {"points": polyline(points)}}]}


# --- HTTP ---
def multipart(body, content_type):
    """Splits a multipart/form-data body into text fields and file parts (name -> bytes)."""
    boundary = re.search(r'boundary="?([^";]+)"?', content_type).group(1).encode()
    fields, files = {}, {}
    for chunk in body.split(b"--" + boundary)[1:-1]:
        head, _, data = chunk[2:].partition(b"\r\n\r\n")
        data = data[:-2]  # the CRLF before the next boundary
        name = re.search(rb'\bname="([^"]*)"', head).group(1).decode()
        if b"filename=" in head:
            files[name] = data
        else:
            fields[name] = data.decode("utf-8", "replace")
    return fields, files


class Handler(BaseHTTPRequestHandler):
    api = None

    def log_message(self, *args):
        pass

    def do_POST(self):
        url = urlsplit(self.path)
        p = {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        content_type = self.headers.get("Content-Type", "")
        files = {}
        if content_type.startswith("multipart/form-data"):
            fields, files = multipart(body, content_type)
            p.update(fields)
        elif body:
            p.update({k: v[0] for k, v in parse_qs(body.decode("utf-8", "replace"), keep_blank_values=True).items()})
        cookie = re.search(r"ci_sessions=([^;\s]+)", self.headers.get("Cookie", ""))
        answer = self.api.handle(url.path, p, files, cookie and cookie.group(1))
        out = json.dumps(answer, ensure_ascii=False).encode()
        self.send_response(200)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(out)))
        self.end_headers()
        self.wfile.write(out)

    do_GET = do_POST


def main():
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--port", type=int, default=18080)
    parser.add_argument("--seed", default=os.path.join(os.path.dirname(os.path.abspath(__file__)), "seed.json"))
    args = parser.parse_args()
    with open(args.seed, encoding="utf-8") as f:
        Handler.api = Api(json.load(f))
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print("listening on 127.0.0.1:%d" % args.port, flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
