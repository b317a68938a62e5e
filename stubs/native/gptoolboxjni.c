/* Stand-in for the maker's native libgptoolboxjni: a small Gaussian-process preference optimiser behind the same JNI names GpToolbox declares.
 *
 * Build (Linux):
 *   gcc -shared -fPIC -O2 -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" gptoolboxjni.c -o libgptoolboxjni.so -lm
 *
 * Model: a latent utility f over the input space (a grid from begins/increments/ends) with a squared-exponential
 * GP prior. Each rating r of a pair (A, B) (-1 = A much better .. +1 = B much better) is a noisy observation of
 * f(B) - f(A), i.e. a row of M (-1 at A, +1 at B) times f. The posterior is exact GP regression on these linear
 * observations. The next A is the best rated point (highest posterior mean), the next B the grid point with the
 * highest expected improvement over it. Progress follows the fall of the (averaged) expected improvement.
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>
#include <string.h>
#include <stdint.h>
#include <stdio.h>

#define MAXD 8
#define MAXM 256
#define MAXN (2 * MAXM)
#define LENGTH 0.3      /* kernel length scale in the unit cube */
#define SIGNAL 1.0      /* prior variance of f */
#define NOISE 0.05      /* rating noise variance */
#define FULL_ITERATIONS 24   /* ratings after which progress is full in any case */
#define EI_FALL 4.0          /* fall of the expected improvement counted as full progress */

typedef struct {
    int dim;
    double begin[MAXD], inc[MAXD], end[MAXD];
    int steps[MAXD];
    long grid;
    int n, m;
    double *X;                  /* MAXN x dim */
    double *M;                  /* MAXM x MAXN */
    double *y, *avgLogEI, *progress, *prob;   /* MAXM, MAXM, MAXM, MAXM x 2 */
    double *logEI;              /* MAXM, log of max EI after each rating */
    double *L;                  /* Cholesky factor of M K M' + noise, m x m */
    double *alpha;              /* (M K M' + noise)^-1 y */
    double a[MAXD], b[MAXD], best[MAXD];
    double maxEI, pBetter;
} Ip;

static double unit(const Ip *ip, int d, double v) {
    double span = ip->end[d] - ip->begin[d];
    return span > 0 ? (v - ip->begin[d]) / span : 0;
}

static double kernel(const Ip *ip, const double *p, const double *q) {
    double s = 0;
    for (int d = 0; d < ip->dim; d++) {
        double t = unit(ip, d, p[d]) - unit(ip, d, q[d]);
        s += t * t;
    }
    return SIGNAL * exp(-s / (2 * LENGTH * LENGTH));
}

static void gridPoint(const Ip *ip, long index, double *out) {
    for (int d = ip->dim - 1; d >= 0; d--) {
        int k = (int) (index % ip->steps[d]);
        index /= ip->steps[d];
        out[d] = ip->begin[d] + k * ip->inc[d];
    }
}

static void snap(const Ip *ip, const double *in, double *out) {
    for (int d = 0; d < ip->dim; d++) {
        double k = ip->inc[d] > 0 ? floor((in[d] - ip->begin[d]) / ip->inc[d] + 0.5) : 0;
        if (k < 0) k = 0;
        if (k > ip->steps[d] - 1) k = ip->steps[d] - 1;
        out[d] = ip->begin[d] + k * ip->inc[d];
    }
}

static int samePoint(const Ip *ip, const double *p, const double *q) {
    for (int d = 0; d < ip->dim; d++) if (fabs(p[d] - q[d]) > 1e-9) return 0;
    return 1;
}

/* Factorises M K M' + noise for the first m ratings and solves for alpha. */
static void fit(Ip *ip, int m) {
    int n = ip->n;
    double *K = malloc(sizeof(double) * (n > 0 ? n * n : 1));
    double *MK = malloc(sizeof(double) * (m > 0 ? m * n : 1) + 1);
    for (int i = 0; i < n; i++)
        for (int j = 0; j < n; j++) K[i * n + j] = kernel(ip, ip->X + i * ip->dim, ip->X + j * ip->dim);
    for (int r = 0; r < m; r++)
        for (int j = 0; j < n; j++) {
            double s = 0;
            for (int i = 0; i < n; i++) s += ip->M[r * MAXN + i] * K[i * n + j];
            MK[r * n + j] = s;
        }
    for (int r = 0; r < m; r++)
        for (int c = 0; c <= r; c++) {
            double s = 0;
            for (int j = 0; j < n; j++) s += MK[r * n + j] * ip->M[c * MAXN + j];
            if (r == c) s += NOISE;
            for (int k = 0; k < c; k++) s -= ip->L[r * MAXM + k] * ip->L[c * MAXM + k];
            ip->L[r * MAXM + c] = (r == c) ? sqrt(s > 1e-12 ? s : 1e-12) : s / ip->L[c * MAXM + c];
        }
    /* alpha = L'^-1 L^-1 y */
    for (int r = 0; r < m; r++) {
        double s = ip->y[r];
        for (int k = 0; k < r; k++) s -= ip->L[r * MAXM + k] * ip->alpha[k];
        ip->alpha[r] = s / ip->L[r * MAXM + r];
    }
    for (int r = m - 1; r >= 0; r--) {
        double s = ip->alpha[r];
        for (int k = r + 1; k < m; k++) s -= ip->L[k * MAXM + r] * ip->alpha[k];
        ip->alpha[r] = s / ip->L[r * MAXM + r];
    }
    free(K);
    free(MK);
}

/* Posterior mean and variance of f at p, given the first m ratings (after fit). */
static void predict(const Ip *ip, int m, const double *p, double *mean, double *var) {
    double kv[MAXN], w[MAXM];
    for (int j = 0; j < ip->n; j++) kv[j] = kernel(ip, p, ip->X + j * ip->dim);
    double mu = 0;
    for (int r = 0; r < m; r++) {
        double s = 0;
        for (int j = 0; j < ip->n; j++) s += ip->M[r * MAXN + j] * kv[j];
        w[r] = s;
        mu += s * ip->alpha[r];
    }
    /* v = L^-1 w; var = k(p,p) - |v|^2 */
    double q = 0;
    for (int r = 0; r < m; r++) {
        double s = w[r];
        for (int k = 0; k < r; k++) s -= ip->L[r * MAXM + k] * w[k];
        w[r] = s / ip->L[r * MAXM + r];
        q += w[r] * w[r];
    }
    *mean = mu;
    *var = SIGNAL - q > 1e-12 ? SIGNAL - q : 1e-12;
}

static double normCdf(double z) { return 0.5 * erfc(-z / sqrt(2.0)); }
static double normPdf(double z) { return exp(-0.5 * z * z) / sqrt(2 * M_PI); }

/* Picks A (best rated point, or the current A when nothing is rated) and B (highest expected improvement). */
static void propose(Ip *ip, int m) {
    double bestMean = 0, mean, var;
    if (ip->n > 0 && m > 0) {
        int bi = 0;
        for (int j = 0; j < ip->n; j++) {
            predict(ip, m, ip->X + j * ip->dim, &mean, &var);
            if (j == 0 || mean > bestMean) { bestMean = mean; bi = j; }
        }
        memcpy(ip->best, ip->X + bi * ip->dim, sizeof(double) * ip->dim);
    } else {
        memcpy(ip->best, ip->a, sizeof(double) * ip->dim);
        predict(ip, m, ip->best, &bestMean, &var);
    }
    memcpy(ip->a, ip->best, sizeof(double) * ip->dim);

    double p[MAXD], bestEI = -1, bestTie = 0, muB = 0, varB = 1;
    for (long g = 0; g < ip->grid; g++) {
        gridPoint(ip, g, p);
        if (samePoint(ip, p, ip->a)) continue;
        predict(ip, m, p, &mean, &var);
        double sd = sqrt(var), z = (mean - bestMean) / sd;
        double ei = (mean - bestMean) * normCdf(z) + sd * normPdf(z);
        /* equal improvement: prefer a point about one length scale away from A */
        double dist = 0;
        for (int d = 0; d < ip->dim; d++) { double t = unit(ip, d, p[d]) - unit(ip, d, ip->a[d]); dist += t * t; }
        double tie = fabs(sqrt(dist) - LENGTH);
        if (ei > bestEI + 1e-12 || (fabs(ei - bestEI) <= 1e-12 && tie < bestTie)) {
            bestEI = ei; bestTie = tie; muB = mean; varB = var;
            memcpy(ip->b, p, sizeof(double) * ip->dim);
        }
    }
    double muA, varA;
    predict(ip, m, ip->a, &muA, &varA);
    ip->maxEI = bestEI > 0 ? bestEI : 0;
    ip->pBetter = normCdf((muB - muA) / sqrt(varA + varB + NOISE));
}

/* Records the convergence figures of rating r (0-based) after propose(). */
static void record(Ip *ip, int r) {
    double first = sqrt(SIGNAL) * normPdf(0);
    ip->logEI[r] = log(ip->maxEI + 1e-12);
    int from = r >= 2 ? r - 2 : 0;
    double s = 0;
    for (int k = from; k <= r; k++) s += ip->logEI[k];
    ip->avgLogEI[r] = s / (r - from + 1);
    double byEI = 100.0 * (log(first) - ip->avgLogEI[r]) / log(EI_FALL);
    double byCount = 100.0 * (r + 1) / FULL_ITERATIONS;
    double pr = byEI > byCount ? byEI : byCount;
    if (r > 0 && ip->progress[r - 1] > pr) pr = ip->progress[r - 1];
    ip->progress[r] = pr < 0 ? 0 : (pr > 100 ? 100 : pr);
    double muA, vA, muB, vB;
    int ia = -1, ib = -1;
    for (int j = 0; j < ip->n; j++) {
        if (ip->M[r * MAXN + j] < 0) ia = j;
        if (ip->M[r * MAXN + j] > 0) ib = j;
    }
    double pA = 0.5;
    if (ia >= 0 && ib >= 0) {
        predict(ip, r + 1, ip->X + ia * ip->dim, &muA, &vA);
        predict(ip, r + 1, ip->X + ib * ip->dim, &muB, &vB);
        pA = normCdf((muA - muB) / sqrt(vA + vB + NOISE));
    }
    ip->prob[r * 2] = pA;
    ip->prob[r * 2 + 1] = 1 - pA;
}

static int addPoint(Ip *ip, const double *p) {
    for (int j = 0; j < ip->n; j++) if (samePoint(ip, p, ip->X + j * ip->dim)) return j;
    if (ip->n >= MAXN) return -1;
    memcpy(ip->X + ip->n * ip->dim, p, sizeof(double) * ip->dim);
    return ip->n++;
}

static Ip *create(JNIEnv *env, jdoubleArray begins, jdoubleArray incs, jdoubleArray ends) {
    Ip *ip = calloc(1, sizeof(Ip));
    ip->dim = (*env)->GetArrayLength(env, begins);
    if (ip->dim > MAXD) ip->dim = MAXD;
    (*env)->GetDoubleArrayRegion(env, begins, 0, ip->dim, ip->begin);
    (*env)->GetDoubleArrayRegion(env, incs, 0, ip->dim, ip->inc);
    (*env)->GetDoubleArrayRegion(env, ends, 0, ip->dim, ip->end);
    ip->grid = 1;
    for (int d = 0; d < ip->dim; d++) {
        ip->steps[d] = ip->inc[d] > 0 ? (int) floor((ip->end[d] - ip->begin[d]) / ip->inc[d] + 0.5) + 1 : 1;
        ip->grid *= ip->steps[d];
    }
    ip->X = calloc(MAXN * MAXD, sizeof(double));
    ip->M = calloc((size_t) MAXM * MAXN, sizeof(double));
    ip->y = calloc(MAXM, sizeof(double));
    ip->avgLogEI = calloc(MAXM, sizeof(double));
    ip->progress = calloc(MAXM, sizeof(double));
    ip->prob = calloc(MAXM * 2, sizeof(double));
    ip->logEI = calloc(MAXM, sizeof(double));
    ip->L = calloc((size_t) MAXM * MAXM, sizeof(double));
    ip->alpha = calloc(MAXM, sizeof(double));
    double mid[MAXD];
    for (int d = 0; d < ip->dim; d++) mid[d] = (ip->begin[d] + ip->end[d]) / 2;
    snap(ip, mid, ip->a);
    return ip;
}

#define IP ((Ip *) (intptr_t) ptr)
#define FN(name) Java_com_dornevia_android_gptoolbox_impl_GpToolbox_##name

JNIEXPORT jlong JNICALL FN(createIntPer)(JNIEnv *env, jobject self, jdoubleArray begins, jdoubleArray incs, jdoubleArray ends) {
    Ip *ip = create(env, begins, incs, ends);
    fit(ip, 0);
    propose(ip, 0);
    return (jlong) (intptr_t) ip;
}

JNIEXPORT jlong JNICALL FN(createIntPerWithSettings)(JNIEnv *env, jobject self, jdoubleArray begins, jdoubleArray incs,
        jdoubleArray ends, jdoubleArray settingsA, jdoubleArray settingsB) {
    Ip *ip = create(env, begins, incs, ends);
    double t[MAXD] = {0};
    int len = (*env)->GetArrayLength(env, settingsA);
    (*env)->GetDoubleArrayRegion(env, settingsA, 0, len < ip->dim ? len : ip->dim, t);
    snap(ip, t, ip->a);
    memset(t, 0, sizeof t);
    len = (*env)->GetArrayLength(env, settingsB);
    (*env)->GetDoubleArrayRegion(env, settingsB, 0, len < ip->dim ? len : ip->dim, t);
    snap(ip, t, ip->b);
    fit(ip, 0);
    return (jlong) (intptr_t) ip;
}

JNIEXPORT void JNICALL FN(destroyIntPer)(JNIEnv *env, jobject self, jlong ptr) {
    Ip *ip = IP;
    if (!ip) return;
    free(ip->X); free(ip->M); free(ip->y); free(ip->avgLogEI); free(ip->progress);
    free(ip->prob); free(ip->logEI); free(ip->L); free(ip->alpha);
    free(ip);
}

JNIEXPORT void JNICALL FN(next)(JNIEnv *env, jobject self, jlong ptr, jdouble score) {
    Ip *ip = IP;
    if (ip->m >= MAXM || ip->n + 2 > MAXN) return;
    int ia = addPoint(ip, ip->a), ib = addPoint(ip, ip->b);
    int r = ip->m;
    memset(ip->M + r * MAXN, 0, sizeof(double) * MAXN);
    ip->M[r * MAXN + ia] -= 1;
    ip->M[r * MAXN + ib] += 1;
    ip->y[r] = score < -1 ? -1 : (score > 1 ? 1 : score);
    ip->m++;
    fit(ip, ip->m);
    propose(ip, ip->m);
    record(ip, r);
}

JNIEXPORT void JNICALL FN(clearData)(JNIEnv *env, jobject self, jlong ptr) {
    Ip *ip = IP;
    ip->n = 0;
    ip->m = 0;
    fit(ip, 0);
    propose(ip, 0);
}

JNIEXPORT void JNICALL FN(getConvergence)(JNIEnv *env, jobject self, jlong ptr, jdoubleArray out) {
    Ip *ip = IP;
    double v[3] = {ip->maxEI, ip->pBetter, ip->m > 0 ? ip->progress[ip->m - 1] : 0};
    int len = (*env)->GetArrayLength(env, out);
    (*env)->SetDoubleArrayRegion(env, out, 0, len < 3 ? len : 3, v);
}

JNIEXPORT void JNICALL FN(getData)(JNIEnv *env, jobject self, jlong ptr, jdoubleArray x, jdoubleArray mOut,
        jdoubleArray y, jdoubleArray avgLogEI, jdoubleArray progress, jdoubleArray prob) {
    Ip *ip = IP;
    int n = ip->n, m = ip->m;
    if (n > 0) (*env)->SetDoubleArrayRegion(env, x, 0, n * ip->dim, ip->X);
    for (int r = 0; r < m; r++) (*env)->SetDoubleArrayRegion(env, mOut, r * n, n, ip->M + r * MAXN);
    if (m > 0) {
        (*env)->SetDoubleArrayRegion(env, y, 0, m, ip->y);
        (*env)->SetDoubleArrayRegion(env, avgLogEI, 0, m, ip->avgLogEI);
        (*env)->SetDoubleArrayRegion(env, progress, 0, m, ip->progress);
        (*env)->SetDoubleArrayRegion(env, prob, 0, 2 * m, ip->prob);
    }
}

static jdoubleArray toJava(JNIEnv *env, const double *v, int len) {
    jdoubleArray out = (*env)->NewDoubleArray(env, len);
    (*env)->SetDoubleArrayRegion(env, out, 0, len, v);
    return out;
}

JNIEXPORT jdoubleArray JNICALL FN(getA)(JNIEnv *env, jobject self, jlong ptr) { return toJava(env, IP->a, IP->dim); }
JNIEXPORT jdoubleArray JNICALL FN(getB)(JNIEnv *env, jobject self, jlong ptr) { return toJava(env, IP->b, IP->dim); }
JNIEXPORT jdoubleArray JNICALL FN(getBestSetting)(JNIEnv *env, jobject self, jlong ptr) {
    Ip *ip = IP;
    return toJava(env, ip->m > 0 ? ip->best : ip->a, ip->dim);
}

JNIEXPORT jintArray JNICALL FN(getDataSizes)(JNIEnv *env, jobject self, jlong ptr) {
    jint v[3] = {IP->n, IP->dim, IP->m};
    jintArray out = (*env)->NewIntArray(env, 3);
    (*env)->SetIntArrayRegion(env, out, 0, 3, v);
    return out;
}

JNIEXPORT jboolean JNICALL FN(isEmpty)(JNIEnv *env, jobject self, jlong ptr) { return IP->m == 0; }
JNIEXPORT jint JNICALL FN(iterations)(JNIEnv *env, jobject self, jlong ptr) { return IP->m; }

/* Loads X (dm points of dx values), M (size x dm) and y; returns the number of ratings kept. */
static int load(JNIEnv *env, Ip *ip, jint dx, jint dm, jint size, jdoubleArray x, jdoubleArray mIn, jdoubleArray y) {
    int n = dm < MAXN ? dm : MAXN, m = size < MAXM ? size : MAXM, d = dx < ip->dim ? dx : ip->dim;
    double *tmp = malloc(sizeof(double) * ((size_t) dm * dx + (size_t) size * dm + 1));
    (*env)->GetDoubleArrayRegion(env, x, 0, dm * dx, tmp);
    memset(ip->X, 0, sizeof(double) * MAXN * MAXD);
    for (int j = 0; j < n; j++) for (int k = 0; k < d; k++) ip->X[j * ip->dim + k] = tmp[j * dx + k];
    (*env)->GetDoubleArrayRegion(env, mIn, 0, size * dm, tmp);
    for (int r = 0; r < m; r++) {
        memset(ip->M + r * MAXN, 0, sizeof(double) * MAXN);
        for (int j = 0; j < n; j++) ip->M[r * MAXN + j] = tmp[r * dm + j];
    }
    (*env)->GetDoubleArrayRegion(env, y, 0, m, ip->y);
    free(tmp);
    ip->n = n;
    return m;
}

JNIEXPORT void JNICALL FN(migrateData)(JNIEnv *env, jobject self, jlong ptr, jint dx, jint dm, jint size,
        jdoubleArray x, jdoubleArray mIn, jdoubleArray y) {
    Ip *ip = IP;
    int m = load(env, ip, dx, dm, size, x, mIn, y);
    /* replays the ratings one by one so the history figures are rebuilt, each over the points
       rated so far (as when it was made: A is picked among those) */
    int n = ip->n;
    for (int r = 0; r < m; r++) {
        ip->n = 0;
        for (int k = 0; k <= r; k++)
            for (int j = 0; j < n; j++) if (ip->M[k * MAXN + j] != 0 && j + 1 > ip->n) ip->n = j + 1;
        fit(ip, r + 1);
        propose(ip, r + 1);
        record(ip, r);
    }
    ip->n = n;
    ip->m = m;
    if (m == 0) { fit(ip, 0); propose(ip, 0); }
}

JNIEXPORT void JNICALL FN(setData)(JNIEnv *env, jobject self, jlong ptr, jint dx, jint dm, jint size, jdoubleArray x,
        jdoubleArray mIn, jdoubleArray y, jdoubleArray avgLogEI, jdoubleArray progress, jdoubleArray prob) {
    Ip *ip = IP;
    int m = load(env, ip, dx, dm, size, x, mIn, y);
    (*env)->GetDoubleArrayRegion(env, avgLogEI, 0, m, ip->avgLogEI);
    (*env)->GetDoubleArrayRegion(env, progress, 0, m, ip->progress);
    (*env)->GetDoubleArrayRegion(env, prob, 0, 2 * m, ip->prob);
    for (int r = 0; r < m; r++) ip->logEI[r] = ip->avgLogEI[r];
    ip->m = m;
    fit(ip, m);
    propose(ip, m);
}

JNIEXPORT jobjectArray JNICALL FN(testComplexData)(JNIEnv *env, jobject self) {
    /* round-trips one fixed problem: two ratings over a 1-D space, reporting the proposed pair */
    jdoubleArray begins = (*env)->NewDoubleArray(env, 1), incs = (*env)->NewDoubleArray(env, 1), ends = (*env)->NewDoubleArray(env, 1);
    double b0 = 0, i0 = 1, e0 = 10;
    (*env)->SetDoubleArrayRegion(env, begins, 0, 1, &b0);
    (*env)->SetDoubleArrayRegion(env, incs, 0, 1, &i0);
    (*env)->SetDoubleArrayRegion(env, ends, 0, 1, &e0);
    jlong ptr = FN(createIntPer)(env, self, begins, incs, ends);
    FN(next)(env, self, ptr, 0.8);
    FN(next)(env, self, ptr, -0.4);
    char line[3][96];
    snprintf(line[0], sizeof line[0], "iterations=%d", IP->m);
    snprintf(line[1], sizeof line[1], "a=%.3f b=%.3f", IP->a[0], IP->b[0]);
    snprintf(line[2], sizeof line[2], "progress=%.3f", IP->progress[IP->m - 1]);
    FN(destroyIntPer)(env, self, ptr);
    jobjectArray out = (*env)->NewObjectArray(env, 3, (*env)->FindClass(env, "java/lang/String"), NULL);
    for (int k = 0; k < 3; k++) (*env)->SetObjectArrayElement(env, out, k, (*env)->NewStringUTF(env, line[k]));
    return out;
}
