import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Generates (and checks) the pre-solved deal files res/raw/solvedn1, solvedn3, solvedv1, solvedv3
 * read by com.aldebex.sol3dtab.solve.Solve.
 *
 * <pre>
 *   java tools/GenSolved.java src/main/res/raw           # generate the four files
 *   java tools/GenSolved.java --check src/main/res/raw   # replay every record and verify the win
 * </pre>
 *
 * Record layout (192 bytes): bytes 0..51 the deal, slot i holding card number suit*13 + rank
 * (rank 0 = Ace); bytes 52.. the moves, one byte each, from + 14*to, ended by a 0 byte; byte 191
 * the difficulty (0..50, by the solver's search effort, ranked within each file).
 *
 * Rules as the engine replays them (Solve.ResolveSolution + Deck.MoveCards, Deck.ResetDeck,
 * Card.calcPile, Moves.canRedeal):
 * <ul>
 * <li>Slots deal row by row from pile 7 leftwards (slots 0..6 to piles 7..1, 7..12 to 7..2, ...,
 *     27 to pile 7); the last slot of each pile is face up. Slots 28..51 form the stock (pile 8),
 *     slot 51 on top, so it is drawn first.</li>
 * <li>8-&gt;9 draws min(draw, stock) cards one at a time onto the waste (pile 9); 9-&gt;8 turns the
 *     whole waste back into the stock keeping the draw order. Redeal only when the stock is empty;
 *     Vegas draw 1 allows no redeal, Vegas draw 3 allows two.</li>
 * <li>Tableau-&gt;tableau moves as many cards as the value gap between the destination top and the
 *     source top (the whole face-up part onto an empty pile). A face-down card left uncovered is
 *     flipped as part of the move that uncovered it (no separate byte).</li>
 * <li>A card goes to foundation 10 + suit (with sortBases and any baseOrder, Solve maps that raw
 *     suit index to the right sorted slot).</li>
 * </ul>
 */
public class GenSolved {

	static final int REC = 192;
	static final int COUNT = 10000;
	static final int MOVE_AREA = REC - 1 - 52;	// bytes 52..190
	static final int MAX_MOVES = MOVE_AREA - 1;	// always leave room for the terminating 0
	static final int INF = 1 << 20;

	static final String[] NAMES = { "solvedn1", "solvedn3", "solvedv1", "solvedv3" };
	static final int[] DRAW = { 1, 3, 1, 3 };
	static final boolean[] VEGAS = { false, false, true, true };
	static final long[] SEED = { 0x51A7E0001L, 0x51A7E0003L, 0x51A7E0101L, 0x51A7E0103L };
	static final int NODE_LIMIT = 4000;

	static final byte DRAW_MOVE = (byte) (8 + 14 * 9);		// 134
	static final byte REDEAL_MOVE = (byte) (9 + 14 * 8);	// 121

	static int maxRedeals(boolean vegas, int draw) {
		// Moves.canRedeal: Vegas with an empty stock allows a redeal only in draw three and only
		// while fewer than two were made. Other scoring allows any number.
		if (!vegas) return INF;
		return draw == 3 ? 2 : 0;
	}

	public static void main(String[] args) throws Exception {
		boolean check = false;
		String dir = null;
		for (String a : args) {
			if (a.equals("--check")) check = true;
			else dir = a;
		}
		if (dir == null) {
			System.err.println("usage: java tools/GenSolved.java [--check] <res/raw dir>");
			System.exit(2);
		}
		long t0 = System.nanoTime();
		if (check) {
			boolean ok = true;
			for (int f = 0; f < 4; f++) ok &= checkFile(Paths.get(dir, NAMES[f]), DRAW[f], VEGAS[f]);
			System.out.printf("check %s in %.1f s%n", ok ? "OK" : "FAILED", (System.nanoTime() - t0) / 1e9);
			if (!ok) System.exit(1);
		} else {
			Files.createDirectories(Paths.get(dir));
			int threads = Math.max(1, Runtime.getRuntime().availableProcessors());
			ExecutorService pool = Executors.newFixedThreadPool(threads);
			try {
				for (int f = 0; f < 4; f++) generate(pool, threads, Paths.get(dir, NAMES[f]), f);
			} finally {
				pool.shutdown();
			}
			System.out.printf("generated in %.1f s%n", (System.nanoTime() - t0) / 1e9);
		}
	}

	// ------------------------------------------------------------------------------------------
	// Generation

	static final class Result {
		byte[] deal;
		byte[] moves;
		int nodes;
	}

	static void generate(ExecutorService pool, int threads, Path out, int f) throws Exception {
		long t0 = System.nanoTime();
		final int draw = DRAW[f];
		final boolean vegas = VEGAS[f];
		final long seed = SEED[f];
		List<Result> kept = new ArrayList<>();
		long attempt = 0;
		final int batch = 2048;
		ThreadLocal<Solver> solvers = ThreadLocal.withInitial(() -> new Solver(draw, maxRedeals(vegas, draw), NODE_LIMIT));
		while (kept.size() < COUNT) {
			final long base = attempt;
			List<Future<Result[]>> futures = new ArrayList<>();
			int chunk = batch / (threads * 4);
			for (int c = 0; c < batch; c += chunk) {
				final int c0 = c, c1 = Math.min(batch, c + chunk);
				futures.add(pool.submit(() -> {
					Solver s = solvers.get();
					Result[] r = new Result[c1 - c0];
					for (int i = c0; i < c1; i++) r[i - c0] = s.attempt(dealFor(seed, base + i));
					return r;
				}));
			}
			for (Future<Result[]> fu : futures)
				for (Result r : fu.get())
					if (r != null && kept.size() < COUNT) kept.add(r);
			attempt += batch;
		}

		// Difficulty: rank by search effort, then by solution length, then by order found, and
		// spread the ranks evenly over 0..50.
		Integer[] order = new Integer[COUNT];
		for (int i = 0; i < COUNT; i++) order[i] = i;
		Arrays.sort(order, (a, b) -> {
			Result x = kept.get(a), y = kept.get(b);
			if (x.nodes != y.nodes) return Integer.compare(x.nodes, y.nodes);
			if (x.moves.length != y.moves.length) return Integer.compare(x.moves.length, y.moves.length);
			return Integer.compare(a, b);
		});
		int[] diff = new int[COUNT];
		for (int r = 0; r < COUNT; r++) diff[order[r]] = r * 51 / COUNT;

		byte[] file = new byte[REC * COUNT];
		int[] hist = new int[51];
		int maxMoves = 0;
		long sumMoves = 0;
		for (int i = 0; i < COUNT; i++) {
			Result r = kept.get(i);
			int o = i * REC;
			System.arraycopy(r.deal, 0, file, o, 52);
			System.arraycopy(r.moves, 0, file, o + 52, r.moves.length);
			// the rest of the move area stays 0, which ends the list
			file[o + REC - 1] = (byte) diff[i];
			hist[diff[i]]++;
			maxMoves = Math.max(maxMoves, r.moves.length);
			sumMoves += r.moves.length;
			byte[] rec = Arrays.copyOfRange(file, o, o + REC);
			String err = EngineReplay.replay(rec, draw, vegas);
			if (err != null) throw new IllegalStateException(out + " record " + i + ": " + err);
		}
		Files.write(out, file);
		int[] band = new int[5];
		for (int d = 0; d <= 50; d++) {
			band[0] += hist[d];
			if (d < 10) band[1] += hist[d];
			if (d < 20) band[2] += hist[d];
			if (d >= 11 && d <= 34) band[3] += hist[d];
			if (d > 25) band[4] += hist[d];
		}
		System.out.printf("%s: %d attempts, %d kept (%.1f%%), moves avg %.1f max %d, bands L0..L4 %s, %.1f s%n",
				out.getFileName(), attempt, COUNT, 100.0 * COUNT / attempt, sumMoves / (double) COUNT, maxMoves,
				Arrays.toString(band), (System.nanoTime() - t0) / 1e9);
	}

	/** SplitMix64, so the deals never depend on the JDK's generators. */
	static long mix64(long z) {
		z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
		z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
		return z ^ (z >>> 31);
	}

	static byte[] dealFor(long seed, long attempt) {
		long state = mix64(seed * 0x9E3779B97F4A7C15L + attempt);
		int[] d = new int[52];
		for (int i = 0; i < 52; i++) d[i] = i;
		for (int i = 51; i > 0; i--) {
			state += 0x9E3779B97F4A7C15L;
			long r = mix64(state) >>> 32;
			int j = (int) ((r * (i + 1)) >>> 32);
			int t = d[i]; d[i] = d[j]; d[j] = t;
		}
		byte[] b = new byte[52];
		for (int i = 0; i < 52; i++) b[i] = (byte) d[i];
		return b;
	}

	// ------------------------------------------------------------------------------------------
	// Solver: depth-first search with safe foundation moves forced, stock plays as macro moves
	// (draws/redeals then play), a transposition table and a node limit.

	static final class Solver {
		final int draw, maxRedeals, nodeLimit;
		final int[][] tab = new int[7][32];
		final int[] down = new int[7], len = new int[7];
		final int[] talon = new int[24];	// draw order; waste = talon[0..wp), wp-1 on top
		int tlen, wp, redeals;
		final int[] found = new int[4];
		int fTotal;
		long talonMask;
		int g;	// engine moves so far
		final byte[] path = new byte[1024];
		int plen;
		int nodes;
		boolean aborted;
		final long[] ttKey;
		final int[] ttG;
		final int ttMask;
		final int[][] mbuf = new int[400][128];

		Solver(int draw, int maxRedeals, int nodeLimit) {
			this.draw = draw;
			this.maxRedeals = maxRedeals;
			this.nodeLimit = nodeLimit;
			int size = Integer.highestOneBit(nodeLimit * 4) * 2;
			ttKey = new long[size];
			ttG = new int[size];
			ttMask = size - 1;
		}

		static int suit(int c) { return c / 13; }
		static int rank(int c) { return c % 13; }
		static boolean red(int c) { return c >= 26; }
		static boolean fits(int c, int onto) { return rank(onto) == rank(c) + 1 && red(onto) != red(c); }

		Result attempt(byte[] deal) {
			// Layout as Deck.ResetDeck with Card.calcPile: row by row from pile 7 leftwards.
			Arrays.fill(len, 0);
			Arrays.fill(down, 0);
			int slot = 0;
			for (int row = 0; row < 7; row++)
				for (int pile = 7; pile > row; pile--)
					tab[pile - 1][len[pile - 1]++] = deal[slot++];
			for (int i = 0; i < 7; i++) down[i] = len[i] - 1;
			tlen = 0;
			talonMask = 0;
			for (int s = 51; s >= 28; s--) {
				talon[tlen++] = deal[s];
				talonMask |= 1L << deal[s];
			}
			wp = 0;
			redeals = 0;
			Arrays.fill(found, 0);
			fTotal = 0;
			g = 0;
			plen = 0;
			nodes = 0;
			aborted = false;
			Arrays.fill(ttKey, 0);
			if (!dfs(0)) return null;
			if (plen > MAX_MOVES) return null;
			Result r = new Result();
			r.deal = deal.clone();
			r.moves = Arrays.copyOf(path, plen);
			r.nodes = nodes;
			return r;
		}

		long hash() {
			long h = 0;
			for (int i = 0; i < 7; i++) {
				long ph = 0x1234567L + down[i];
				for (int k = 0; k < len[i]; k++) ph = ph * 0x100000001B3L + tab[i][k] + 1;
				h += mix64(ph);	// order-free: piles with the same cards are interchangeable
			}
			int rd = maxRedeals >= INF ? 0 : redeals;
			return mix64(h ^ mix64(talonMask ^ ((long) wp << 52) ^ ((long) rd << 58))) | 1;
		}

		/** True if this state was already seen with no more moves used; otherwise records it. */
		boolean seen(long h) {
			int i = (int) (h ^ (h >>> 32)) & ttMask;
			while (true) {
				long k = ttKey[i];
				if (k == 0) {
					ttKey[i] = h;
					ttG[i] = g;
					return false;
				}
				if (k == h) {
					if (ttG[i] <= g) return true;
					ttG[i] = g;
					return false;
				}
				i = (i + 1) & ttMask;
			}
		}

		boolean safe(int c) {
			int r = rank(c);
			if (r <= 1) return true;
			if (red(c)) return found[0] >= r && found[1] >= r;
			return found[2] >= r && found[3] >= r;
		}

		// move encoding
		static final int T2F = 0, T2T = 1, W2F = 2, W2T = 3;
		static int mv(int type, int a, int b, int n, int cost, int rinc) {
			return type | a << 2 | b << 7 | n << 12 | cost << 17 | rinc << 26;
		}

		boolean dfs(int depth) {
			if (fTotal == 52) return true;
			if (++nodes > nodeLimit) { aborted = true; return false; }
			if (g + (52 - fTotal) > MAX_MOVES) return false;
			if (seen(hash())) return false;

			// Forced: a safe card on a tableau top or the waste top goes up at once.
			for (int i = 0; i < 7; i++) {
				if (len[i] > down[i]) {
					int c = tab[i][len[i] - 1];
					if (found[suit(c)] == rank(c) && safe(c)) return tryMove(mv(T2F, i, 0, 1, 0, 0), depth);
				}
			}
			if (wp > 0) {
				int c = talon[wp - 1];
				if (found[suit(c)] == rank(c) && safe(c)) return tryMove(mv(W2F, wp, 0, 0, 0, 0), depth);
			}

			int[] ms = mbuf[depth];
			int n = 0;
			// 1. tableau tops to foundations
			for (int i = 0; i < 7; i++) {
				if (len[i] > down[i]) {
					int c = tab[i][len[i] - 1];
					if (found[suit(c)] == rank(c)) ms[n++] = mv(T2F, i, 0, 1, 0, 0);
				}
			}
			// 2. whole face-up runs off face-down cards, most face-down cards first
			int firstEmpty = -1;
			for (int i = 0; i < 7; i++) if (len[i] == 0) { firstEmpty = i; break; }
			int[] srcOrder = new int[7];
			for (int i = 0; i < 7; i++) srcOrder[i] = i;
			for (int i = 1; i < 7; i++) {
				int x = srcOrder[i], j = i - 1;
				while (j >= 0 && down[srcOrder[j]] < down[x]) { srcOrder[j + 1] = srcOrder[j]; j--; }
				srcOrder[j + 1] = x;
			}
			for (int si = 0; si < 7; si++) {
				int s = srcOrder[si];
				if (down[s] == 0 || len[s] == down[s]) continue;
				int x = tab[s][down[s]];
				int up = len[s] - down[s];
				if (rank(x) == 12) {
					if (firstEmpty >= 0) ms[n++] = mv(T2T, s, firstEmpty, up, 0, 0);
				} else {
					for (int d = 0; d < 7; d++)
						if (d != s && len[d] > 0 && fits(x, tab[d][len[d] - 1])) ms[n++] = mv(T2T, s, d, up, 0, 0);
				}
			}
			// 3. stock/waste cards reachable by drawing (cheapest first)
			if (tlen > 0) {
				int p = wp, r = redeals, ops = 0;
				long visited = 1L << p;
				while (true) {
					if (p > 0) {
						int c = talon[p - 1];
						int rinc = r - redeals;
						if (found[suit(c)] == rank(c)) ms[n++] = mv(W2F, p, 0, 0, ops, rinc);
						if (rank(c) == 12) {
							if (firstEmpty >= 0) ms[n++] = mv(W2T, p, firstEmpty, 1, ops, rinc);
						} else {
							for (int d = 0; d < 7; d++)
								if (len[d] > 0 && fits(c, tab[d][len[d] - 1])) ms[n++] = mv(W2T, p, d, 1, ops, rinc);
						}
					}
					if (p < tlen) p = Math.min(tlen, p + draw);
					else if (r < maxRedeals) { p = 0; r++; }
					else break;
					ops++;
					if ((visited & (1L << p)) != 0) break;
					visited |= 1L << p;
				}
			}
			// 4. part of a run, so that the card it uncovers can go to a foundation
			for (int s = 0; s < 7; s++) {
				for (int k = down[s] + 1; k < len[s]; k++) {
					int under = tab[s][k - 1];
					if (found[suit(under)] != rank(under)) continue;
					int x = tab[s][k];
					for (int d = 0; d < 7; d++)
						if (d != s && len[d] > 0 && fits(x, tab[d][len[d] - 1])) ms[n++] = mv(T2T, s, d, len[s] - k, 0, 0);
				}
			}
			// 5. emptying a pile, only if some king could use it
			boolean kingWaiting = false;
			for (int i = 0; i < 7 && !kingWaiting; i++)
				for (int k = 1; k < len[i]; k++) if (rank(tab[i][k]) == 12) { kingWaiting = true; break; }
			for (int k = 0; k < tlen && !kingWaiting; k++) if (rank(talon[k]) == 12) kingWaiting = true;
			if (kingWaiting) {
				for (int s = 0; s < 7; s++) {
					if (down[s] != 0 || len[s] == 0) continue;
					int x = tab[s][0];
					if (rank(x) == 12) continue;
					for (int d = 0; d < 7; d++)
						if (d != s && len[d] > 0 && fits(x, tab[d][len[d] - 1])) ms[n++] = mv(T2T, s, d, len[s], 0, 0);
				}
			}
			for (int i = 0; i < n; i++) {
				if (tryMove(ms[i], depth)) return true;
				if (aborted) return false;
			}
			return false;
		}

		boolean tryMove(int m, int depth) {
			int savedPlen = plen, savedG = g, savedWp = wp, savedRd = redeals;
			int type = m & 3, a = (m >>> 2) & 31, b = (m >>> 7) & 31, n = (m >>> 12) & 31;
			int cost = (m >>> 17) & 511, rinc = (m >>> 26) & 1;
			boolean flipped = false;
			int card = -1, removedAt = -1;
			if (type == T2F || type == T2T) {
				if (type == T2F) {
					card = tab[a][--len[a]];
					found[suit(card)]++;
					fTotal++;
					path[plen++] = (byte) ((a + 1) + 14 * (10 + suit(card)));
				} else {
					System.arraycopy(tab[a], len[a] - n, tab[b], len[b], n);
					len[a] -= n;
					len[b] += n;
					path[plen++] = (byte) ((a + 1) + 14 * (b + 1));
				}
				if (len[a] > 0 && down[a] == len[a]) { down[a]--; flipped = true; }
				g++;
			} else {
				// draws and redeals first, exactly as the engine steps them
				int p = wp;
				for (int i = 0; i < cost; i++) {
					if (p < tlen) { p = Math.min(tlen, p + draw); path[plen++] = DRAW_MOVE; }
					else { p = 0; path[plen++] = REDEAL_MOVE; }
				}
				removedAt = a - 1;
				card = talon[removedAt];
				System.arraycopy(talon, a, talon, removedAt, tlen - a);
				tlen--;
				talonMask &= ~(1L << card);
				wp = removedAt;
				redeals += rinc;
				if (type == W2F) {
					found[suit(card)]++;
					fTotal++;
					path[plen++] = (byte) (9 + 14 * (10 + suit(card)));
				} else {
					tab[b][len[b]++] = card;
					path[plen++] = (byte) (9 + 14 * (b + 1));
				}
				g += cost + 1;
			}

			boolean ok = dfs(depth + 1);
			if (ok) return true;

			// undo
			if (type == T2F || type == T2T) {
				if (flipped) down[a]++;
				if (type == T2F) {
					found[suit(card)]--;
					fTotal--;
					tab[a][len[a]++] = card;
				} else {
					System.arraycopy(tab[b], len[b] - n, tab[a], len[a], n);
					len[b] -= n;
					len[a] += n;
				}
			} else {
				if (type == W2F) {
					found[suit(card)]--;
					fTotal--;
				} else {
					len[b]--;
				}
				System.arraycopy(talon, removedAt, talon, a, tlen - removedAt);
				talon[removedAt] = card;
				tlen++;
				talonMask |= 1L << card;
			}
			wp = savedWp;
			redeals = savedRd;
			plen = savedPlen;
			g = savedG;
			return false;
		}
	}

	// ------------------------------------------------------------------------------------------
	// A line-for-line port of what the game does with a record: Solve.localBuildDeck (decode),
	// Deck.Shuffle + Deck.ResetDeck (layout), Solve.ResolveSolution (move counts, flips) and
	// Deck.MoveCards with solving = true. Default settings: sortBases on, baseOrder 0,1,2,3.

	static final class EngineReplay {
		static int calcPile(int cardNo) {
			return (cardNo == 0 || cardNo == 7 || cardNo == 13 || cardNo == 18 || cardNo == 22 || cardNo == 25 || cardNo == 27) ? 7
					: ((cardNo == 1 || cardNo == 8 || cardNo == 14 || cardNo == 19 || cardNo == 23 || cardNo == 26) ? 6
					: ((cardNo == 2 || cardNo == 9 || cardNo == 15 || cardNo == 20 || cardNo == 24) ? 5
					: ((cardNo == 3 || cardNo == 10 || cardNo == 16 || cardNo == 21) ? 4
					: ((cardNo == 4 || cardNo == 11 || cardNo == 17) ? 3
					: ((cardNo == 5 || cardNo == 12) ? 2
					: ((cardNo == 6) ? 1 : 8))))));
		}

		/** Returns null when the record replays to 52 cards on the foundations. */
		static String replay(byte[] data, int drawN, boolean vegas) {
			int[] shuffle = new int[52];
			for (int i = 0; i < 52; i++) shuffle[i] = data[i] & 0xFF;
			// Deck.Shuffle: mCards[i] becomes card number mShuffle[i] (suit n/13, value n%13)
			int[] value = new int[52];
			for (int i = 0; i < 52; i++) value[i] = shuffle[i] % 13;
			int[][] P = new int[14][52];
			int[] D = new int[14], U = new int[14];
			for (int[] row : P) Arrays.fill(row, -1);
			for (int i = 0; i < 52; i++) {
				int pile = calcPile(i);
				P[pile][D[pile]] = i;
				D[pile]++;
			}
			for (int i = 1; i <= 7; i++) { D[i]--; U[i]++; }

			int moves = 0, redealCount = 0;
			for (int i = 52; i < REC - 1; i++) {
				int fromto = data[i] & 0xFF;
				int from = fromto % 14, to = fromto / 14;
				if (from == 0) break;
				moves++;
				// Solve.ResolveSolution
				int num = 1;
				boolean flip = false;
				if (from == 8) {
					num = drawN == 3 ? 3 : 1;
					if (num > D[8]) num = D[8];
				}
				if (from == 9 && to == 8) {
					// the UI only offers this when Moves.canRedeal allows it
					if (D[8] > 0) return "redeal with cards in the stock at move " + moves;
					if (vegas && !(drawN == 3 && redealCount < 2)) return "redeal not allowed in Vegas at move " + moves;
					num = U[9];
					redealCount++;
				}
				if (from >= 1 && from <= 7) {
					if (to >= 1 && to <= 7) {
						int c1 = P[from][D[from] + U[from] - 1];
						if (D[to] + U[to] > 0) {
							int c2 = P[to][D[to] + U[to] - 1];
							num = value[c2] - value[c1];
						} else
							num = U[from];
					}
					if (num == U[from] && D[from] > 0) flip = true;
				}
				// Deck.MoveCards(sed, from, to, num, flip, false, false, score, true)
				if (from == 8 && to == 9) {
					for (int k = 0; k < num; k++) {
						D[from]--;
						P[to][U[to]] = P[from][D[from]];
						U[to]++;
					}
					continue;
				}
				if (from == 9 && to == 8) {
					for (int k = 0; k < U[from]; k++) P[to][k] = P[from][U[from] - 1 - k];
					D[to] = U[from];
					U[from] = 0;
					continue;
				}
				if (to >= 10 && to <= 13) {
					U[from]--;
					P[to][U[to]] = P[from][D[from] + U[from]];
					U[to]++;
					if (flip) { D[from]--; U[from]++; }
				}
				if (to >= 1 && to <= 7) {
					if (num <= 0 || num > U[from]) return "bad card count " + num + " at move " + moves;
					int fucTo = U[to];
					int sourceFace = U[from] - num + 1;
					U[to] += U[from] - sourceFace + 1;
					for (int k = 0; k < U[from] - sourceFace + 1; k++)
						P[to][D[to] + fucTo + k] = P[from][D[from] + sourceFace - 1 + k];
					U[from] = sourceFace - 1;
					if (flip) { D[from]--; U[from]++; }
				}
				for (int p = 1; p < 14; p++) if (D[p] < 0 || U[p] < 0) return "negative count at move " + moves;
			}
			int onBases = U[10] + U[11] + U[12] + U[13];
			if (onBases != 52) return "only " + onBases + " cards on the foundations";
			// foundations must hold one suit each in order (Deck.internalDeckIntegrity)
			for (int b = 10; b <= 13; b++)
				for (int k = 0; k < U[b]; k++)
					if (shuffle[P[b][k]] != (shuffle[P[b][0]] / 13) * 13 + k) return "foundation " + b + " out of order";
			return null;
		}
	}

	// ------------------------------------------------------------------------------------------
	// Checker: an independent, plain rules simulation (lists of cards, explicit legality checks).

	static boolean checkFile(Path file, int drawN, boolean vegas) throws IOException {
		byte[] all = Files.readAllBytes(file);
		if (all.length != REC * COUNT) {
			System.out.println(file + ": size " + all.length + ", expected " + REC * COUNT);
			return false;
		}
		int bad = 0;
		int[] hist = new int[256];
		int maxMoves = 0;
		for (int i = 0; i < COUNT; i++) {
			byte[] rec = Arrays.copyOfRange(all, i * REC, (i + 1) * REC);
			String err = checkRecord(rec, drawN, vegas);
			if (err == null) err = EngineReplay.replay(rec, drawN, vegas);
			if (err != null) {
				if (bad++ < 10) System.out.println(file.getFileName() + " record " + i + ": " + err);
				continue;
			}
			hist[rec[REC - 1] & 0xFF]++;
			int m = 0;
			while (m < MOVE_AREA && rec[52 + m] != 0) m++;
			maxMoves = Math.max(maxMoves, m);
		}
		int l1 = 0, l2 = 0, l3 = 0, l4 = 0;
		for (int d = 0; d < 256; d++) {
			if (d < 10) l1 += hist[d];
			if (d < 20) l2 += hist[d];
			if (d > 10 && d < 35) l3 += hist[d];
			if (d > 25) l4 += hist[d];
		}
		System.out.printf("%s: %d records, %d bad, max moves %d, difficulty bands: L1(<10) %d, L2(<20) %d, L3(11..34) %d, L4(>25) %d%n",
				file.getFileName(), COUNT, bad, maxMoves, l1, l2, l3, l4);
		return bad == 0 && l1 > 0 && l2 > 0 && l3 > 0 && l4 > 0;
	}

	static String checkRecord(byte[] rec, int drawN, boolean vegas) {
		boolean[] seenCard = new boolean[52];
		for (int i = 0; i < 52; i++) {
			int c = rec[i] & 0xFF;
			if (c >= 52 || seenCard[c]) return "deal is not a permutation of 0..51";
			seenCard[c] = true;
		}
		int diff = rec[REC - 1] & 0xFF;
		if (diff > 50) return "difficulty " + diff;

		// Deal: seven rows; row r gives one card to each of piles 7, 6, ..., r+1. The rest is the
		// stock, the last byte being the first card drawn.
		List<List<Integer>> tab = new ArrayList<>();
		int[] faceDown = new int[8];
		for (int p = 0; p <= 7; p++) tab.add(new ArrayList<>());
		int idx = 0;
		for (int row = 0; row < 7; row++)
			for (int p = 7; p > row; p--) tab.get(p).add(rec[idx++] & 0xFF);
		for (int p = 1; p <= 7; p++) faceDown[p] = tab.get(p).size() - 1;
		List<Integer> stock = new ArrayList<>();	// last element is drawn next
		for (int i = 28; i < 52; i++) stock.add(rec[i] & 0xFF);
		List<Integer> waste = new ArrayList<>();	// last element is the top
		int[] base = new int[4];	// base[s] = cards of suit s on foundation 10 + s
		int redeals = 0;

		int m;
		for (m = 0; m < MOVE_AREA; m++) {
			int b = rec[52 + m] & 0xFF;
			if (b == 0) break;
			int from = b % 14, to = b / 14;
			String at = " (move " + (m + 1) + ": " + from + "->" + to + ")";
			if (from == 0) return "from 0" + at;
			if (from == 8) {
				if (to != 9) return "stock must go to the waste" + at;
				if (stock.isEmpty()) return "draw from an empty stock" + at;
				for (int k = 0; k < drawN && !stock.isEmpty(); k++) waste.add(stock.remove(stock.size() - 1));
				continue;
			}
			if (from == 9 && to == 8) {
				if (!stock.isEmpty()) return "redeal before the stock is empty" + at;
				if (waste.isEmpty()) return "redeal of an empty waste" + at;
				int allowed = vegas ? (drawN == 3 ? 2 : 0) : Integer.MAX_VALUE;
				if (redeals >= allowed) return "redeal limit" + at;
				redeals++;
				for (int k = waste.size() - 1; k >= 0; k--) stock.add(waste.get(k));
				waste.clear();
				continue;
			}
			if (to < 1 || to > 13 || to == 8 || to == 9) return "bad destination" + at;
			if (from >= 10) return "the generator never takes cards off foundations" + at;
			List<Integer> moving = new ArrayList<>();
			if (from == 9) {
				if (waste.isEmpty()) return "empty waste" + at;
				moving.add(waste.get(waste.size() - 1));
			} else {
				List<Integer> src = tab.get(from);
				int up = src.size() - faceDown[from];
				if (up <= 0) return "no face-up card" + at;
				if (to >= 10) moving.add(src.get(src.size() - 1));
				else {
					List<Integer> dst = tab.get(to);
					int start = -1;
					for (int k = faceDown[from]; k < src.size(); k++) {
						int c = src.get(k);
						boolean ok = dst.isEmpty() ? c % 13 == 12
								: (dst.get(dst.size() - 1) % 13 == c % 13 + 1) && ((dst.get(dst.size() - 1) >= 26) != (c >= 26));
						if (ok) { start = k; break; }
					}
					if (start < 0) return "nothing fits" + at;
					// the count the engine will use: value gap, or all face-up cards onto an empty pile
					int engineNum = dst.isEmpty() ? up : dst.get(dst.size() - 1) % 13 - src.get(src.size() - 1) % 13;
					if (engineNum != src.size() - start) return "engine would move " + engineNum + " cards, not " + (src.size() - start) + at;
					moving.addAll(src.subList(start, src.size()));
				}
			}
			if (to >= 10) {
				int c = moving.get(0);
				if (c / 13 != to - 10) return "card " + c + " onto foundation of suit " + (to - 10) + at;
				if (base[c / 13] != c % 13) return "card " + c + " out of order on its foundation" + at;
				base[c / 13]++;
			} else {
				List<Integer> dst = tab.get(to);
				int c = moving.get(0);
				if (dst.isEmpty()) {
					if (c % 13 != 12) return "only a king onto an empty pile" + at;
				} else {
					int t = dst.get(dst.size() - 1);
					if (t % 13 != c % 13 + 1 || (t >= 26) == (c >= 26)) return "card does not fit" + at;
				}
				dst.addAll(moving);
			}
			if (from == 9) waste.remove(waste.size() - 1);
			else {
				List<Integer> src = tab.get(from);
				for (int k = 0; k < moving.size(); k++) src.remove(src.size() - 1);
				if (!src.isEmpty() && faceDown[from] == src.size()) faceDown[from]--;	// flip
			}
		}
		if (m == MOVE_AREA) return "move list fills the whole area without a terminating 0";
		int total = base[0] + base[1] + base[2] + base[3];
		if (total != 52) return "ends with " + total + " cards on the foundations";
		return null;
	}
}
